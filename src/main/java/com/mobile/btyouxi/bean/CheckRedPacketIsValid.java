/*
 * Answer to whether the user may open a red packet. It carries the amount, a detail page address,
 * a withdrawal limit and the did flag, plus SpreadData describing what is shared and where. Its
 * nested Spread classes are also used by CheckBrushQQ, so changing them changes both answers.
 */
package com.mobile.btyouxi.bean;

/**
 * Whether the user may open the red packet, and how it is shared.
 */
public class CheckRedPacketIsValid {
    private String money;
    private String redbagDetailurl;
    private SpreadData spreadData;
    private String withDrawLimit;
    private boolean did;

    public String getMoney() {
        return money;
    }

    public String getRedbagDetailurl() {
        return redbagDetailurl;
    }

    public SpreadData getSpreadData() {
        return spreadData;
    }

    public String getWithDrawLimit() {
        return withDrawLimit;
    }

    public boolean isDid() {
        return did;
    }

    /**
     * Groups the shared content with two id-only parts, SpreadTo and SpreadMode.
     */
    public static class SpreadData {
        private SpreadCont spreadCont;
        private SpreadTo spreadTo;
        private SpreadMode spreadMode;

        public SpreadCont getSpreadCont() {
            return spreadCont;
        }

        public SpreadTo getSpreadTo() {
            return spreadTo;
        }

        public SpreadMode getSpreadMode() {
            return spreadMode;
        }
    }

    /**
     * The content of a share: id, title, short intro, picture address and link.
     */
    public static class SpreadCont {
        private String id;
        private String title;
        private String intro;
        private String photo;
        private String link;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getIntro() {
            return intro;
        }

        public String getPhoto() {
            return photo;
        }

        public String getLink() {
            return link;
        }
    }

    /**
     * Carries only an id; nothing here interprets it.
     */
    public static class SpreadTo {
        private String id;

        public String getId() {
            return id;
        }
    }

    /**
     * Carries only an id, which is passed on as is.
     */
    public static class SpreadMode {
        private String id;

        public String getId() {
            return id;
        }
    }
}
