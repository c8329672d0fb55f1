package cn.lorvaria.phoneassist.H5.common;

/**
 * One gift of the H5 gift list, filled by Gson from the "data" array. aid is the gift, did the game
 * it belongs to; status 0 means cards can still be claimed, any other value that only tao is left.
 */
public class GiftData {
    private int aid;
    private int did;
    private String dname;
    private String title;
    private String shorttitle;
    private String reward;
    private String icon;
    private String proportion;
    private int status;
    private int ksum;

    public int getAid() {
        return aid;
    }

    public int getDid() {
        return did;
    }

    public String getDname() {
        return dname;
    }

    public String getTitle() {
        return title;
    }

    public String getShorttitle() {
        return shorttitle;
    }

    public String getReward() {
        return reward;
    }

    public String getIcon() {
        return icon;
    }

    public String getProportion() {
        return proportion;
    }

    public int getStatus() {
        return status;
    }

    public int getKsum() {
        return ksum;
    }
}
