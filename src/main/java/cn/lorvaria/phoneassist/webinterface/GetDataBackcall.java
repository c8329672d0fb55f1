package cn.lorvaria.phoneassist.webinterface;

public interface GetDataBackcall {

    void backcall(Object data);

    void errorBackcall(Object data);
}
