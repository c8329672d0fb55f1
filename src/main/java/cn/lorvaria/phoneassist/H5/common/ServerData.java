package cn.lorvaria.phoneassist.H5.common;

/**
 * One server opening of the 开服表, filled by Gson. dateline is "yyyy-MM-dd HH:mm".
 */
public class ServerData {
    private String sname;
    private String dateline;

    public String getSname() {
        return sname;
    }

    public String getDateline() {
        return dateline;
    }
}
