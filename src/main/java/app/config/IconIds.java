/*
 * Exposes ten drawable resource ids, icon1 through icon10, as non-final static fields. They are
 * listed in text order, so icon10 sits between icon1 and icon2.
 */
package app.config;

public abstract class IconIds {
    public static int icon1 = R.drawable.icon1;
    public static int icon10 = R.drawable.icon10;
    public static int icon2 = R.drawable.icon2;
    public static int icon3 = R.drawable.icon3;
    public static int icon4 = R.drawable.icon4;
    public static int icon5 = R.drawable.icon5;
    public static int icon6 = R.drawable.icon6;
    public static int icon7 = R.drawable.icon7;
    public static int icon8 = R.drawable.icon8;
    public static int icon9 = R.drawable.icon9;
}
