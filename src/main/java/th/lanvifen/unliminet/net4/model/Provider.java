/*
 * Maps an operator name to its logo, title string, title background, menu item and theme resource
 * ids, all fixed in the constructor. Only the theme can be replaced later. Names other than ais,
 * dtac and true, including unknown ones, fall back to the my resources, the same fallback
 * PackageList uses for its raw files.
 */
package th.lanvifen.unliminet.net4.model;

import th.lanvifen.unliminet.net4.R;

public final class Provider {
    private final String name;

    public final int getLogoId() {
        return logoId;
    }

    public final String getName() {
        return name;
    }

    public final int getSelectedMenuId() {
        return selectedMenuId;
    }

    public final int getThemeId() {
        return themeId;
    }

    public final int getTitleBackgroundId() {
        return titleBackgroundId;
    }

    public final int getTitleId() {
        return titleId;
    }

    /**
     * Replaces the theme chosen by the constructor; the other ids cannot change.
     */
    public final void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    private final int logoId;

    private final int titleId;

    private final int titleBackgroundId;

    private final int selectedMenuId;

    /**
     * Unlike the other ids this field is not final, because setThemeId can replace it.
     */
    private int themeId;

    public Provider(String name) {
        this.name = name;
        // A null name makes this switch throw NullPointerException; matching is case-sensitive, so
        // "AIS" gets the my resources.
        switch (name) {
            case "ais":
                this.logoId = R.drawable.ic_unliminet_ais;
                this.titleId = R.string.action_ais;
                this.titleBackgroundId = R.drawable.title_background_ais;
                this.selectedMenuId = R.id.action_ais;
                this.themeId = R.style.AisTheme;
                break;
            case "dtac":
                this.logoId = R.drawable.ic_unliminet_dtac;
                this.titleId = R.string.action_dtac;
                this.titleBackgroundId = R.drawable.title_background_dtac;
                this.selectedMenuId = R.id.action_dtac;
                this.themeId = R.style.DtacTheme;
                break;
            case "true":
                this.logoId = R.drawable.ic_unliminet_true;
                this.titleId = R.string.action_true;
                this.titleBackgroundId = R.drawable.title_background_true;
                this.selectedMenuId = R.id.action_true;
                this.themeId = R.style.TrueTheme;
                break;
            default:
                this.logoId = R.drawable.ic_unliminet_my;
                this.titleId = R.string.action_my;
                this.titleBackgroundId = R.drawable.title_background_my;
                this.selectedMenuId = R.id.action_my;
                this.themeId = R.style.MyTheme;
        }
    }
}
