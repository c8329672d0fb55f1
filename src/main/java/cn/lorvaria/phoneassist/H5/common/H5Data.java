package cn.lorvaria.phoneassist.H5.common;

/**
 * One H5 game, filled by Gson from the lists' "data" array and from the detail's "data" object.
 * label is a comma-separated list of tags such as "热门,新游".
 */
public class H5Data {
    private int aid;
    private String title;
    private String icon;
    private String description;
    private String playurl;
    private String label;

    public int getAid() {
        return aid;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String getPlayurl() {
        return playurl;
    }

    public String getLabel() {
        return label;
    }
}
