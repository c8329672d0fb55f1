package cn.lorvaria.phoneassist.common;

/**
 * A download not yet finished: the app's id, its name and its state (1 loading, 2 paused, 99 waiting).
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
