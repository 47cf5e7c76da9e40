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
     * The only value that can change after construction. The others are fixed by the name.
     */
    public final void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    private final int logoId;

    private final int titleId;

    private final int titleBackgroundId;

    private final int selectedMenuId;

    private int themeId;

    /**
     * The name must not be null. Names other than ais, dtac and true get the my resources.
     */
    public Provider(String name) {
        super();
        this.name = name;
        int logo_id;
        int selected_menu_id;
        int menu_theme;
        // Each case value is the hashCode of the string that case checks. When the hash matches
        // but the name differs, control falls into the following cases and ends in default, so
        // every final field is still assigned.
        switch (name.hashCode()) {
            case 96587:
                if (name.equals("ais")) {
                    logo_id = R.drawable.ic_unliminet_ais;
                    this.titleId = R.string.action_ais;
                    this.titleBackgroundId = th.lanvifen.unliminet.net4.R.drawable.title_background_ais;
                    selected_menu_id = R.id.action_ais;
                    menu_theme = R.style.AisTheme;
                    break;
                }
            case 3093682:
                if (name.equals("dtac")) {
                    logo_id = R.drawable.ic_unliminet_dtac;
                    this.titleId = R.string.action_dtac;
                    this.titleBackgroundId = th.lanvifen.unliminet.net4.R.drawable.title_background_dtac;
                    selected_menu_id = R.id.action_dtac;
                    menu_theme = R.style.DtacTheme;
                    break;
                }
            case 3569038:
                if (name.equals("true")) {
                    logo_id = R.drawable.ic_unliminet_true;
                    this.titleId = R.string.action_true;
                    this.titleBackgroundId = R.drawable.title_background_true;
                    selected_menu_id = R.id.action_true;
                    menu_theme = R.style.TrueTheme;
                    break;
                }
            default:
                logo_id = R.drawable.ic_unliminet_my;
                this.titleId = R.string.action_my;
                this.titleBackgroundId = th.lanvifen.unliminet.net4.R.drawable.title_background_my;
                selected_menu_id = R.id.action_my;
                menu_theme = R.style.MyTheme;
        }
        this.logoId = logo_id;
        this.selectedMenuId = selected_menu_id;
        this.themeId = menu_theme;
    }
}
