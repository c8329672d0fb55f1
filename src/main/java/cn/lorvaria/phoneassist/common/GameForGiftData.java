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

	/** The download state the older gift page shows (0 none, 1 loading, 2 paused, 4 loaded, 6 update, 7 installed, 99 waiting). */
	private int state;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	
}
