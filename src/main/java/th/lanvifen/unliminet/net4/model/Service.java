/*
 * Plain data holder for one service entry, filled by Gson in JsonResourceParser.services(). Gson
 * writes the private fields directly by matching JSON keys to field names, so renaming a field
 * changes which key it reads. Keys missing from the JSON leave defaults: null for strings, boxed
 * integers and lists, 0 for price, and false for the flags.
 */
package th.lanvifen.unliminet.net4.model;

import java.util.List;

public final class Service {
    private String code;
    private String codeTh;
    private String codeEn;
    private String name;
    private String nameTh;
    private String nameEn;
    /**
     * A missing price key leaves 0, which looks the same as a real zero price.
     */
    private int price;
    private String remark;
    private String remarkTh;
    private String remarkEn;
    /**
     * This flag and the four below it read as false when their keys are absent.
     */
    private boolean ask;
    private boolean extra;
    private boolean special;
    private boolean covid;
    private boolean fav;
    /**
     * Boxed, so an absent key stays null; unboxing the result of getDay into an int would then
     * throw NullPointerException.
     */
    private Integer day;
    private String call;
    /**
     * Boxed like day, so null means the key was absent rather than zero.
     */
    private Integer fee;
    private Integer transfer;
    private String number;
    private String display;
    /**
     * This list and the three below it are null, not empty, when their keys are absent, so callers
     * must check before iterating.
     */
    private List<Integer> amountList;
    private List<Integer> priceList;
    private List<Integer> dayList;
    /**
     * Gson builds one Reward per JSON array element using Reward's own fields.
     */
    private List<Reward> rewardList;
    private boolean inapp;

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object.
     */
    public final List<Integer> getAmountList() {
        return this.amountList;
    }

    public final boolean getAsk() {
        return this.ask;
    }

    public final String getCall() {
        return this.call;
    }

    public final String getCode() {
        return this.code;
    }

    public final String getCodeEn() {
        return this.codeEn;
    }

    public final String getCodeTh() {
        return this.codeTh;
    }

    public final boolean getCovid() {
        return this.covid;
    }

    /**
     * May return null; see the field.
     */
    public final Integer getDay() {
        return this.day;
    }

    public final List<Integer> getDayList() {
        return this.dayList;
    }

    public final String getDisplay() {
        return this.display;
    }

    public final boolean getExtra() {
        return this.extra;
    }

    public final boolean getFav() {
        return this.fav;
    }

    public final Integer getFee() {
        return this.fee;
    }

    public final boolean getInapp() {
        return this.inapp;
    }

    public final String getName() {
        return this.name;
    }

    public final String getNameEn() {
        return this.nameEn;
    }

    public final String getNameTh() {
        return this.nameTh;
    }

    public final String getNumber() {
        return this.number;
    }

    /**
     * Returns 0 both for a zero price and for a missing key.
     */
    public final int getPrice() {
        return this.price;
    }

    public final List<Integer> getPriceList() {
        return this.priceList;
    }

    public final String getRemark() {
        return this.remark;
    }

    public final String getRemarkEn() {
        return this.remarkEn;
    }

    public final String getRemarkTh() {
        return this.remarkTh;
    }

    /**
     * Returns the stored list, which may be null.
     */
    public final List<Reward> getRewardList() {
        return this.rewardList;
    }

    public final boolean getSpecial() {
        return this.special;
    }

    public final Integer getTransfer() {
        return this.transfer;
    }

    /**
     * Stores the given reference without copying, so later changes to the caller's list show up
     * here.
     */
    public final void setAmountList(List<Integer> amountList) {
        this.amountList = amountList;
    }

    public final void setAsk(boolean ask) {
        this.ask = ask;
    }

    public final void setCall(String call) {
        this.call = call;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final void setCodeEn(String codeEn) {
        this.codeEn = codeEn;
    }

    public final void setCodeTh(String codeTh) {
        this.codeTh = codeTh;
    }

    public final void setCovid(boolean covid) {
        this.covid = covid;
    }

    /**
     * Accepts null, which later reads the same as an absent JSON key.
     */
    public final void setDay(Integer day) {
        this.day = day;
    }

    public final void setDayList(List<Integer> dayList) {
        this.dayList = dayList;
    }

    public final void setDisplay(String display) {
        this.display = display;
    }

    public final void setExtra(boolean extra) {
        this.extra = extra;
    }

    public final void setFav(boolean fav) {
        this.fav = fav;
    }

    public final void setFee(Integer fee) {
        this.fee = fee;
    }

    public final void setInapp(boolean inapp) {
        this.inapp = inapp;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public final void setNameTh(String nameTh) {
        this.nameTh = nameTh;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    /**
     * Primitive, so null cannot be stored here.
     */
    public final void setPrice(int price) {
        this.price = price;
    }

    public final void setPriceList(List<Integer> priceList) {
        this.priceList = priceList;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final void setRemarkEn(String remarkEn) {
        this.remarkEn = remarkEn;
    }

    public final void setRemarkTh(String remarkTh) {
        this.remarkTh = remarkTh;
    }

    /**
     * Keeps the caller's list reference as given.
     */
    public final void setRewardList(List<Reward> rewardList) {
        this.rewardList = rewardList;
    }

    public final void setSpecial(boolean special) {
        this.special = special;
    }

    /**
     * Accepts null, like the other boxed setters.
     */
    public final void setTransfer(Integer transfer) {
        this.transfer = transfer;
    }
}
