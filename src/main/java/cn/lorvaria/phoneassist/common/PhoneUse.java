/*
 * Plain data holder for a device snapshot: identity, hardware details and version strings as text,
 * plus four storage figures as long values. It has no logic beyond getters and setters, no
 * constructor but the default, and no checks. Fields stay null or 0 until set.
 */
package cn.lorvaria.phoneassist.common;

public class PhoneUse {
    String imei;
    String help_version;
    String model;
    String cpu;
    String system_version;
    String ram;
    String root;
    String battery;

    /**
     * These four are the only numeric fields and start at 0. No relation between them, such as
     * used not exceeding total, is enforced.
     */
    long romUse;
    long romAll;
    long sdUse;
    long sdAll;
    /**
     * Independent of help_version, though declared last; its accessors come first in the class.
     */
    String market_version;

    public String getMarket_version() {
        return market_version;
    }

    public void setMarket_version(String market_version) {
        this.market_version = market_version;
    }

    public String getHelp_version() {
        return help_version;
    }

    public void setHelp_version(String help_version) {
        this.help_version = help_version;
    }

    public String getImei() {
        return imei;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getSystem_version() {
        return system_version;
    }

    public void setSystem_version(String system_version) {
        this.system_version = system_version;
    }

    public String getRam() {
        return ram;
    }

    public void setRam(String ram) {
        this.ram = ram;
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public long getRomUse() {
        return romUse;
    }

    public void setRomUse(long romUse) {
        this.romUse = romUse;
    }

    public long getRomAll() {
        return romAll;
    }

    public void setRomAll(long romAll) {
        this.romAll = romAll;
    }

    public long getSdUse() {
        return sdUse;
    }

    public void setSdUse(long sdUse) {
        this.sdUse = sdUse;
    }

    public long getSdAll() {
        return sdAll;
    }

    public void setSdAll(long sdAll) {
        this.sdAll = sdAll;
    }
}
