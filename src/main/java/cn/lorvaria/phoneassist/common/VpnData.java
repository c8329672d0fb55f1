package cn.lorvaria.phoneassist.common;

/**
 * 加速(VPN)列表中的一项: id and its data string, as the jiasu list gives them.
 */
public class VpnData {

	private int id;
	private String data;

	public VpnData(int id, String data) {
		this.id = id;
		this.data = data;
	}
}
