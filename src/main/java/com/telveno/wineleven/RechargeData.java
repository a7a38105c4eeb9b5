/*
 * Carries a recharge's money amount, zone id, diamond count and URL parameter string as a mutable
 * bean with no checks on its values.
 */
package com.telveno.wineleven;

public class RechargeData {
    /**
     * The int fields start at zero and urlParam at null until their setters run, and the setters
     * accept any value, negatives included.
     */
    private int money;
    private int zoneId;
    private int diamond;
    private String urlParam;

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public String getUrlParam() {
        return urlParam;
    }

    public void setUrlParam(String urlParam) {
        this.urlParam = urlParam;
    }
}
