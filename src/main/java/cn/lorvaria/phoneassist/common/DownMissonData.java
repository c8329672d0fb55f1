package cn.lorvaria.phoneassist.common;

/**
 * A download not yet finished: the app's id, its name, its state (1 loading, 2 paused, 99 waiting) and
 * how far it is (percent).
 */
public class DownMissonData {

	private final int id;

	private final String name;

	private final int state;

	private int progress;

	public DownMissonData(int id, String name, int state) {
		this.id = id;
		this.name = name;
		this.state = state;
	}

	public DownMissonData(int id, String name, int state, int progress) {
		this(id, name, state);
		this.progress = progress;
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

	public int getProgress() {
		return progress;
	}
}
