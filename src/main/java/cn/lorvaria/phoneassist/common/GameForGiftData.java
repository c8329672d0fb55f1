package cn.lorvaria.phoneassist.common;

public class GameForGiftData extends AppItemData{

	private static final long serialVersionUID = 1L;
	
	private int giftNumber;

	public int getGiftNumber() {
		return giftNumber;
	}

	public void setGiftNumber(int giftNumber) {
		this.giftNumber = giftNumber;
	}
	
	
}
