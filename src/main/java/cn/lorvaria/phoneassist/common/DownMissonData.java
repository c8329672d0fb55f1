package cn.lorvaria.phoneassist.common;

/**
 * One download of the download manager as the game lists read it: the game's id and name, and its
 * state. The lists of DownloadDb say what the state means.
 */
public class DownMissonData {
	private final int id;
	private final String name;
	private final int state;

	public DownMissonData(int id, String name, int state) {
		this.id = id;
		this.name = name;
		this.state = state;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getState() {
		return state;
	}
}
