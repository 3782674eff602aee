/*
 * Builds one settings screen on top of AdScaffold. The constructor puts a title in the content
 * area, then picks one section panel by index and places it inside a scroll view in the main area.
 * Each section is an inner LinearLayout subclass whose instance initializer builds its controls
 * and wires listeners. Those listeners write each change straight away to Prefs, ThemeColors or
 * NotificationSettings. Many listeners also raise the static flags dataChanged,
 * notificationChanged, uiChanged and widgetChanged, which nothing in this class resets.
 * Notification rows are NotificationItemView instances edited in place, and their time changes
 * come back through TimeSetListener.
 */
package app.settings;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;
import com.bratenix.dictionarylibrary.training.WordListManager.WordList;
import com.bratenix.dictionarylibrary.training.WordListSpinner;

import app.base.AdScaffold;
import app.base.PurchaseOptionsView;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.core.Animations;
import app.dialog.AnimatedMessage;
import app.dialog.ColorPickerOverlay;
import app.dialog.ColorPickerView;
import app.dialog.MessageDialog;
import app.icons.CircleIconButton;
import app.icons.Icon;
import app.icons.IconLabelButton;
import app.icons.IconTextView;
import app.icons.ToggleIconView;
import app.language.Language;
import app.listeners.Logger;
import app.listeners.TtsHelper;
import app.menu.BaseMenuView;
import app.popup.LocaleListView;
import app.widgets.DigitInput;
import app.widgets.RateBar;
import app.settings.NotificationSettings.NotificationItem;
import shapes.ViewFactory.Divider;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsPage extends AdScaffold {

    /**
     * Field initializers run after the AdScaffold constructor returns, so appContext must already
     * be set by then. These two spacings, 10dp and 5dp, are reused as margins, padding, corner
     * radius and elevation across every section.
     */
    private final int gapLarge = Dimens.dpToPx(appContext, 10);
    private final int gapSmall = Dimens.dpToPx(appContext, 5);
    /**
     * A single LayoutParams instance is attached to every label made by createLabel, so changing
     * it later would move all labels at once.
     */
    private final LinearLayout.LayoutParams itemParams;

    /**
     * Indexed by sectionID: each entry is the string key for the page title. Its order must match
     * the switch cases below, so index 3 gives the "funcSets" title and also a FunctionSection.
     */
    public static final String[] sectionKeys = {"preUpg", "userSets", "themeSets", "funcSets", "speechSets", "widgetSets", "notificationSets", "playerSets"};

    /**
     * These flags are static, so they outlive this page and an activity.recreate(). Listeners only
     * ever set them to true.
     */
    public static boolean dataChanged = false;
    public static boolean notificationChanged = false;
    static boolean uiChanged = false;
    static boolean widgetChanged = false;

    /**
     * A sectionID in 0..7 builds the matching section. Any other value leaves only an error title
     * and no scroll view.
     */
    public SettingsPage(Activity activity, int sectionID) {
        super(activity, false, true, false);

        itemParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // Margins are left 5dp, top 20dp, right 0 and bottom 5dp, which gives each label a large
        // gap above and a small gap below.
        itemParams.setMargins(gapSmall, gapLarge * 2, 0, gapSmall);

        TextView txtTitle = new TextView(appContext);
        txtTitle.setTextSize(21);
        txtTitle.setTextColor(ThemeColors.WHITE);
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            txtTitle.setLayoutParams(params);
        }
        getContentArea().addView(txtTitle);

        // This bounds check keeps sectionKeys[sectionID] from throwing, and it also guards the
        // switch below.
        if (sectionID >= 0 && sectionID < sectionKeys.length) {
            txtTitle.setText(Strings.get(appContext, sectionKeys[sectionID]));


            final ScrollView svMain = new ScrollView(appContext);
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                svMain.setLayoutParams(params);
                // A bottom padding of 30dp with clipToPadding off lets the last card scroll clear
                // of the bottom edge while still drawing under the padding.
                svMain.setPadding(0, 0, 0, 3 * gapLarge);
                svMain.setClipToPadding(false);
                svMain.setVerticalScrollBarEnabled(false);
                svMain.setHorizontalScrollBarEnabled(false);
            }
            getMainArea().addView(svMain);

            OptionSection section;
            switch (sectionID) {
                case 0:
                    section = new PreUpgradeSection();
                    break;

                case 1:
                    section = new UserSection();
                    break;

                case 2:
                    section = new ThemeSection();
                    break;

                case 3:
                    section = new FunctionSection();
                    break;

                case 4:
                    section = new SpeechSection();
                    break;

                case 5:
                    section = new WidgetSection();
                    break;

                case 6:
                    section = new NotificationSection();
                    break;

                case 7:
                    section = new PlayerSection();
                    break;

                default:
                    // Unreachable after the range check above. If it were reached, it would leave
                    // an empty scroll view attached.
                    return;
            }
            svMain.addView(section);
        } else {
            txtTitle.setText("Error! OptionsID out of bound.");
        }
    }

    /**
     * Gives every section the same card look: a rounded background in the theme back color, 10dp
     * margins and elevation, and a vertical orientation. This initializer runs before any subclass
     * initializer, so subclasses call addView on a layout that is already styled. It is an inner
     * class, so it reads appContext and the gaps from the enclosing page.
     */
    private abstract class OptionSection extends LinearLayout {
        {
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(gapLarge);
            gd.setColor(ThemeColors.getBackColor());

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            params.setMargins(gapLarge, gapLarge, gapLarge, gapLarge);
            setLayoutParams(params);
            setOrientation(LinearLayout.VERTICAL);
            setElevation(gapLarge);
            setBackground(gd);
            // The bottom padding is three times the others, which leaves room under the last
            // control in each card.
            setPadding(gapLarge, gapLarge, gapLarge, gapLarge * 3);
            setClipToPadding(false);
        }

        private OptionSection() {
            super(appContext);
        }
    }

    private class PreUpgradeSection extends OptionSection {
        {
            // The purchase view is built with the activity, not appContext.
            PurchaseOptionsView v = new PurchaseOptionsView(activity);
            addView(v);
        }
    }

    /**
     * Makes the section heading labels: 18sp text at 80% alpha in the theme font color, all
     * sharing itemParams.
     */
    private TextView createLabel(String text) {
        TextView txtLabel = new TextView(appContext);
        txtLabel.setTextSize(18);
        txtLabel.setAlpha(0.8f);
        txtLabel.setText(text);
        txtLabel.setTextColor(ThemeColors.getFontColor());
        txtLabel.setLayoutParams(itemParams);

        return txtLabel;
    }

    private class UserSection extends OptionSection {
        {
            // These params are shared by both buttons in this section: full width, with a 10dp
            // bottom margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            params.setMargins(gapSmall, gapSmall, gapSmall, gapLarge);

            addView(createLabel(Strings.get(appContext, "yourLang")));

            final IconLabelButton btnNativeLang = new IconLabelButton(appContext);

            btnNativeLang.setLayoutParams(params);
            btnNativeLang.setBackColor(ThemeColors.getBackColor());
            btnNativeLang.setFontColor(ThemeColors.getFontColor());
            // Shows the name of the language currently selected in the ad config, not a stored
            // preference.
            btnNativeLang.setText(getAdConfig().getSelectedLanguage().getName());
            btnNativeLang.setElevation(gapSmall);


            final int flagWidth = Dimens.dpToPx(appContext, 48);

            LinearLayout.LayoutParams selectedFlagPrams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            selectedFlagPrams.width = flagWidth;
            selectedFlagPrams.height = flagWidth;
            selectedFlagPrams.setMargins(gapSmall, gapSmall, gapLarge, gapSmall);

            final ImageView btnSelectedFlag = new ImageView(appContext);
            btnSelectedFlag.setLayoutParams(selectedFlagPrams);
            btnSelectedFlag.setImageResource(getAdConfig().getSelectedLanguage().getFlagResId());

            // Index 1 places the flag after the button's first child rather than at the start or
            // the end.
            btnNativeLang.addView(btnSelectedFlag, 1);


            // A click selects the primary language, not a chosen one, and stores its code under
            // "nativeLangCode". The flag and label then re-read the config, so they show whatever
            // selectLanguage settled on. Both dataChanged and uiChanged are raised.
            btnNativeLang.setOnClickListener((v) -> {
                getAdConfig().selectLanguage(getAdConfig().getPrimaryLanguage().getCode());

                Prefs.saveString("nativeLangCode", getAdConfig().getSelectedLanguage().getCode());

                btnSelectedFlag.setImageResource(getAdConfig().getSelectedLanguage().getFlagResId());
                btnNativeLang.setText(getAdConfig().getSelectedLanguage().getName());

                dataChanged = true;
                uiChanged = true;
            });

            addView(btnNativeLang);

            addView(new Divider().create(appContext));

            addView(createLabel(Strings.get(appContext, "yourLevel")));

            final IconLabelButton btnUserLevel = new IconLabelButton(appContext);
            // The text is the level number, two tabs, then a localized name looked up under the
            // key "userLevel" plus that number.
            btnUserLevel.setText(Prefs.getUserLevel() + "\t\t" + Strings.get(appContext, "userLevel" + Prefs.getUserLevel()));
            btnUserLevel.setLayoutParams(params);
            btnUserLevel.setElevation(gapSmall);
            btnUserLevel.setOnClickListener((v) -> {
                // Each click asks Prefs to store the level plus one. The label then re-reads the
                // stored level instead of reusing the computed number, so it shows what was
                // actually saved.
                Prefs.setUserLevel(Prefs.getUserLevel() + 1);
                btnUserLevel.setText(Prefs.getUserLevel() + "\t\t" + Strings.get(appContext, "userLevel" + Prefs.getUserLevel()));
            });
            addView(btnUserLevel);
        }
    }

    private class ThemeSection extends OptionSection {
        /**
         * Created on the first click of the theme color button and reused on later clicks, so only
         * one picker and one listener exist per section.
         */
        private ColorPickerView thColorPicker;

        {
            addView(createLabel(Strings.get(appContext, "fontSize")));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            params.setMargins(gapSmall, gapSmall, gapSmall, gapLarge * 2);

            final RateBar rbFontSize = new RateBar(appContext, 20);
            // Maps a font size of 10..30 onto the bar's 0..1 rate. For example, a size of 20 gives
            // (20 - 10) / 20 = 0.5.
            rbFontSize.setRate((Prefs.getFontSize() - 10) / 20f);
            rbFontSize.setLayoutParams(params);
            rbFontSize.setElevation(gapSmall);
            rbFontSize.setOnValueChangedListener((value) -> {
                // This is the inverse of the mapping above: a value of 0.5 becomes 10 + 20 * 0.5 =
                // 20.
                Prefs.setFontSize(10 + 20 * value);
                dataChanged = true;
                uiChanged = true;
            });

            addView(rbFontSize);

            addView(new Divider().create(appContext));

            // These params are reassigned here and then shared by the light-mode toggle, the theme
            // color button and the menu style button.
            params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            params.setMargins(gapSmall, gapLarge, gapSmall, gapLarge);

            final ToggleIconView tbLightMode = new ToggleIconView(appContext);
            tbLightMode.setText(Strings.get(appContext, "lightTheme"));
            tbLightMode.setLayoutParams(params);
            // The checked state comes from whether the back color is the default one, and the
            // listener passes the new state to setNightMode.
            tbLightMode.setChecked(ThemeColors.isDefaultBackColor());
            tbLightMode.setElevation(gapSmall);
            tbLightMode.setOnCheckedChangedListener((buttonView, isChecked) -> {
                ThemeColors.setNightMode(isChecked);
                uiChanged = true;
                dataChanged = true;
                // Recreating the activity rebuilds every view with the new colors. The flags are
                // set first because they are static and survive the rebuild.
                activity.recreate();
            });

            addView(tbLightMode);

            addView(new Divider().create(appContext));

            addView(createLabel(Strings.get(appContext, "themeColor")));

            final IconLabelButton btnSelectThemeColor = new IconLabelButton(appContext);
            {
                btnSelectThemeColor.setText(" ");
                btnSelectThemeColor.setLayoutParams(params);
                btnSelectThemeColor.setElevation(gapSmall);
                // Only the first click builds the picker and attaches its listener. The listener
                // saves the color, paints the button with it and raises dataChanged, uiChanged and
                // widgetChanged.
                btnSelectThemeColor.setOnClickListener(v -> {
                    if (thColorPicker == null) {
                        thColorPicker = new ColorPickerView(appContext);
                        thColorPicker.setListener(c -> {
                            ThemeColors.saveThemeColor(c);
                            btnSelectThemeColor.setBackColor(c);
                            dataChanged = true;
                            uiChanged = true;
                            widgetChanged = true;
                        });
                    }

                    thColorPicker.show(getMainArea());
                });
            }
            addView(btnSelectThemeColor);

            addView(new Divider().create(appContext));

            addView(createLabel(Strings.get(appContext, "menuStyle")));

            final IconLabelButton btnMainMenuStyle = new IconLabelButton(appContext);
            {
                btnMainMenuStyle.setLayoutParams(params);
                btnMainMenuStyle.setElevation(gapSmall);
                // The default is 1. A stored value outside viewModeNames is reset to 0 so the
                // array index cannot throw.
                int mode = Prefs.getInt("MainMenuMode", 1);
                if (mode >= BaseMenuView.viewModeNames.length || mode < 0) mode = 0;

                btnMainMenuStyle.setText(BaseMenuView.viewModeNames[mode]);
                // The tag holds the current mode index, so the click handler needs no separate
                // field.
                btnMainMenuStyle.setTag(mode);
                // Each click moves to the next mode and wraps past the last one. With three names,
                // for example, the sequence is 0, 1, 2, 0. The new index is saved under
                // "MainMenuMode" before the label and tag are updated.
                btnMainMenuStyle.setOnClickListener(v -> {
                    int m = (int) btnMainMenuStyle.getTag();
                    m++;
                    if (m >= BaseMenuView.viewModeNames.length) m = 0;
                    Prefs.saveInt("MainMenuMode", m);

                    btnMainMenuStyle.setText(BaseMenuView.viewModeNames[m]);
                    btnMainMenuStyle.setTag(m);

                    dataChanged = true;
                    uiChanged = true;
                });
                addView(btnMainMenuStyle);
            }


        }
    }

    /**
     * Each toggle writes its preference as soon as it changes. Only the two shuffle toggles also
     * raise dataChanged and uiChanged.
     */
    private class FunctionSection extends OptionSection {
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            params.setMargins(gapSmall, gapSmall, gapSmall, gapLarge);

            final ToggleIconView tbShuffleWords = new ToggleIconView(appContext);
            tbShuffleWords.setText(Strings.get(appContext, "shRanWo"));
            tbShuffleWords.setLayoutParams(params);
            // The shuffle states are stored as the ints 1 and 0, not as booleans.
            tbShuffleWords.setChecked(Prefs.getRandomWordStatus() == 1);
            tbShuffleWords.setElevation(gapSmall);
            tbShuffleWords.setOnCheckedChangedListener((buttonView, isChecked) -> {
                Prefs.setRandomWordStatus(isChecked ? 1 : 0);
                dataChanged = true;
                uiChanged = true;
            });
            addView(tbShuffleWords);

            addView(new Divider().create(appContext));

            // The phrase shuffle toggle and its divider appear only when the ad config reports
            // phrases.
            if (getAdConfig().hasPhrases()) {
                final ToggleIconView tbShufflePhrases = new ToggleIconView(appContext);
                tbShufflePhrases.setText(Strings.get(appContext, "shRanPh"));
                tbShufflePhrases.setLayoutParams(params);
                tbShufflePhrases.setChecked(Prefs.getRandomPhraseStatus() == 1);
                tbShufflePhrases.setElevation(gapSmall);
                tbShufflePhrases.setOnCheckedChangedListener((buttonView, isChecked) -> {
                    Prefs.setRandomPhraseStatus(isChecked ? 1 : 0);
                    dataChanged = true;
                    uiChanged = true;
                });
                addView(tbShufflePhrases);

                addView(new Divider().create(appContext));
            }

            final ToggleIconView tbPlaySound = new ToggleIconView(appContext);
            tbPlaySound.setText(Strings.get(appContext, "canPlaySound"));
            tbPlaySound.setLayoutParams(params);
            tbPlaySound.setChecked(Prefs.canPlaySound());
            tbPlaySound.setElevation(gapSmall);
            tbPlaySound.setOnCheckedChangedListener((buttonView, isChecked) -> Prefs.setCanPlaySound(isChecked));
            addView(tbPlaySound);

            addView(new Divider().create(appContext));

            final ToggleIconView tbVibrate = new ToggleIconView(appContext);
            tbVibrate.setText(Strings.get(appContext, "canVibrate"));
            tbVibrate.setLayoutParams(params);
            tbVibrate.setChecked(Prefs.canVibrate());
            tbVibrate.setElevation(gapSmall);
            tbVibrate.setOnCheckedChangedListener((buttonView, isChecked) -> Prefs.setCanVibrate(isChecked));
            addView(tbVibrate);

            addView(new Divider().create(appContext));

            final ToggleIconView tbOneWaySearch = new ToggleIconView(appContext);
            tbOneWaySearch.setText(Strings.get(appContext, "oneWaySearch"));
            tbOneWaySearch.setLayoutParams(params);
            tbOneWaySearch.setChecked(Prefs.getHasLangButton());
            tbOneWaySearch.setElevation(gapSmall);
            tbOneWaySearch.setOnCheckedChangedListener((buttonView, isChecked) -> Prefs.setHasLangButton(isChecked));
            addView(tbOneWaySearch);

            addView(new Divider().create(appContext));

            final ToggleIconView tbStartWithDict = new ToggleIconView(appContext);
            tbStartWithDict.setText(Strings.get(appContext, "startWithDictionary"));
            tbStartWithDict.setLayoutParams(params);
            tbStartWithDict.setChecked(Prefs.canStartDictionary());
            tbStartWithDict.setElevation(gapSmall);
            tbStartWithDict.setOnCheckedChangedListener((buttonView, isChecked) -> Prefs.setCanStartDictionary(isChecked));
            addView(tbStartWithDict);

            addView(new Divider().create(appContext));

            final ToggleIconView tbAutoKbLang = new ToggleIconView(appContext);
            tbAutoKbLang.setText(Strings.get(appContext, "autoChangeKbLang"));
            // A smaller 15sp text size is set on this toggle only.
            tbAutoKbLang.setTextSize(15);
            tbAutoKbLang.setLayoutParams(params);
            tbAutoKbLang.setChecked(Prefs.canAutoChangeKeyboardLang());
            tbAutoKbLang.setElevation(gapSmall);
            tbAutoKbLang.setOnCheckedChangedListener((buttonView, isChecked) -> Prefs.setCanAutoChangeKeyboardLang(isChecked));
            addView(tbAutoKbLang);
        }
    }

    /**
     * Widget colors are written to Prefs as raw ARGB ints. The list spinner stores a list id,
     * which may be one of the negative pseudo ids.
     */
    private class WidgetSection extends OptionSection {
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            params.setMargins(gapSmall, gapSmall, gapSmall, gapLarge);

            addView(createLabel(Strings.get(appContext, "wiBaCo")));

            final IconLabelButton btnWidgetBackColor = new IconLabelButton(appContext);
            // The fallback color here, argb(155, 55, 66, 71), must match the one passed to show
            // below, or the button and the picker would start from different colors.
            btnWidgetBackColor.setBackColor(Prefs.getInt("widgetBackColor", Color.argb(155, 55, 66, 71)));
            btnWidgetBackColor.setText(" ");
            btnWidgetBackColor.setLayoutParams(params);
            btnWidgetBackColor.setElevation(gapSmall);
            btnWidgetBackColor.setOnClickListener(v -> {
                // A new overlay and listener are built on each click. The overlay opens on the
                // color currently stored.
                ColorPickerOverlay cpoWidgetBgColor = new ColorPickerOverlay(appContext);
                cpoWidgetBgColor.setListener(c -> {
                    Prefs.saveInt("widgetBackColor", c);
                    btnWidgetBackColor.setBackColor(c);
                });
                cpoWidgetBgColor.show(getMainArea(), Prefs.getInt("widgetBackColor", Color.argb(155, 55, 66, 71)));
            });
            addView(btnWidgetBackColor);

            addView(new Divider().create(appContext));

            addView(createLabel(Strings.get(appContext, "wiTeCo")));

            final IconLabelButton btnWidgetTextColor = new IconLabelButton(appContext);
            btnWidgetTextColor.setBackColor(Prefs.getInt("widgetTextColor", ThemeColors.WHITE));
            btnWidgetTextColor.setText(" ");
            btnWidgetTextColor.setLayoutParams(params);
            btnWidgetTextColor.setElevation(gapSmall);
            btnWidgetTextColor.setOnClickListener(v -> {
                ColorPickerOverlay cpoWidgetTextColor = new ColorPickerOverlay(appContext);
                cpoWidgetTextColor.setListener(c -> {
                    Prefs.saveInt("widgetTextColor", c);
                    btnWidgetTextColor.setBackColor(c);
                });
                cpoWidgetTextColor.show(getMainArea(), Prefs.getInt("widgetTextColor", ThemeColors.WHITE));
            });
            addView(btnWidgetTextColor);

            addView(new Divider().create(appContext));

            addView(createLabel(Strings.get(appContext, "showFromThisList")));

            final WordListSpinner wordListSpinner = new WordListSpinner(appContext);
            {
                wordListSpinner.setLayoutParams(params);
                wordListSpinner.setElevation(gapSmall);
                // The list is cloned before the two pseudo entries are inserted, so the manager's
                // own list is not modified.
                ArrayList<WordList> items = (ArrayList<WordList>) WordListManager.getInstance().getLists().clone();
                // pseudo lists: -1 for all words, -2 for favorites
                items.add(0, new WordList("-1|" + Strings.get(appContext, "all")));
                // Both inserts go at index 0, so the final order is favorites (-2), then all (-1),
                // then the real lists.
                items.add(0, new WordList("-2|" + Strings.get(appContext, "title_activity_favorites")));
                wordListSpinner.setItems(items);
                // Finds the spinner index whose id matches the stored id. If nothing matches,
                // index 0 (favorites) is used. For example, a stored -1 selects index 1.
                int selectedListId = Prefs.getWordWidgetSelectedListId();
                int selectedIndex = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (selectedListId == items.get(i).getId()) {
                        selectedIndex = i;
                        break;
                    }
                }
                wordListSpinner.setSelectedIndex(selectedIndex);

                wordListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        WordList listItem = wordListSpinner.getSelectedDBListItem();
                        // A null selection is ignored, which leaves the stored id unchanged.
                        if (listItem != null) Prefs.setWordWidgetSelectedListId(listItem.getId());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                addView(wordListSpinner);
            }

            // The cost note is shown only while premium is locked. The value 2 is formatted into
            // the localized "widgetCostInfo" text.
            if (!Prefs.isPremiumUnlocked()) {
                final TextView txtCostInfo = new TextView(appContext);
                txtCostInfo.setTextSize(16);
                txtCostInfo.setAlpha(0.8f);
                txtCostInfo.setText(String.format(Strings.get(appContext, "widgetCostInfo"), 2));
                txtCostInfo.setTextColor(ThemeColors.getFontColor());

                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                params1.gravity = Gravity.CENTER_HORIZONTAL;
                params1.setMargins(0, gapLarge * 5, 0, gapLarge);
                txtCostInfo.setLayoutParams(params1);

                addView(txtCostInfo);
            }
        }

    }

    private class NotificationSection extends OptionSection {
        /**
         * Added first in the initializer, so the toggle is always child 0. refreshNotifications
         * relies on this when it removes everything after it.
         */
        private final ToggleIconView tbNotification = new ToggleIconView(appContext);

        {
            tbNotification.setText(Strings.get(appContext, "showNotification"));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            params.setMargins(gapSmall, gapSmall, gapSmall, gapLarge);

            tbNotification.setLayoutParams(params);
            tbNotification.setElevation(gapSmall);
            // Item rows and the add button are added only by refreshNotifications, which is
            // reached only through onNotificationToggled. The listener is therefore attached
            // before setChecked so that the initial state can go through it.
            tbNotification.setOnCheckedChangedListener(this::onNotificationToggled);

            addView(tbNotification);

            tbNotification.setChecked(Prefs.canShowNotification());
        }

        /**
         * When notifications are on, this appends one row per non-null item, then an add button
         * while there are fewer than 30 items. When they are off, it strips every child except the
         * toggle at index 0.
         */
        private void refreshNotifications() {
            if (Prefs.canShowNotification()) {
                final NotificationSettings nSet = NotificationSettings.getInstance();
                for (final NotificationItem i : (ArrayList<NotificationItem>) nSet.getItems()) {
                    if (i != null) {
                        addView(new NotificationItemView(i));
                    }
                }

                // The limit of 30 here matches the check of more than 29 in addNotification.
                if (nSet.getItems().size() < 30) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                    params.gravity = Gravity.RIGHT;
                    params.setMargins(0, gapLarge * 3, gapLarge, 0);

                    final CircleIconButton btnAdd = new CircleIconButton(appContext);
                    btnAdd.setSymbol(Icon.Plus);
                    btnAdd.setFontColor(ThemeColors.WHITE);
                    btnAdd.setBackColor(ThemeColors.getThemeColor());
                    btnAdd.setLayoutParams(params);
                    btnAdd.setSize(Dimens.dpToPx(appContext, 56));
                    btnAdd.setOnClickListener(this::addNotification);
                    addView(btnAdd);
                }
            } else {
                // keep only the toggle
                while (getChildCount() > 1) {
                    removeViewAt(1);
                }
            }
        }

        /**
         * Does nothing when POST_NOTIFICATIONS is already granted. Otherwise it shows an
         * explanation dialog whose result goes to onPermissionResult.
         */
        private void requestNotificationPermission() {
            if (ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
                return;

            final MessageDialog msg = new MessageDialog(appContext);
            msg.setTitle("Notification permission is required");
            msg.setMessage("Please allow notifications in settings.");
            msg.setListener(this::onPermissionResult);
            msg.show(getRootLayout());
        }

        /**
         * Adds at most 30 items. The add button stays after the 30th item, and the next click
         * reaches this check and shows the limit message.
         */
        private void addNotification(View v) {
            if (NotificationSettings.getInstance().getItems().size() > 29) {
                MessageDialog.showMessage(getRootLayout(), "", "You have reached the maximum number of notifications.");
                return;
            }

            // The new item is stored in NotificationSettings before its view is built, so the view
            // edits the same instance that is saved.
            NotificationItem item = NotificationSettings.getInstance().createDefaultItem();
            NotificationSettings.getInstance().addItem(item);

            NotificationItemView itemView = new NotificationItemView(item);
            // insert above the add button
            addView(itemView, getChildCount() - 1);

            Logger.logEvent(appContext, "NOTIF_added");
        }

        /**
         * Acts only on OK. On Android 13 and later it requests the runtime permission with request
         * code 1. On earlier versions it opens this app's system details page, built from a
         * "package:" URI.
         */
        private void onPermissionResult(MessageDialog.Result result) {
            if (result == MessageDialog.Result.OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1);
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + appContext.getPackageName());
                    intent.setData(uri);
                    activity.startActivity(intent);
                }
            }
        }

        private void onNotificationToggled(ToggleIconView buttonView, boolean isChecked) {
            // The preference and notificationChanged are touched only when the value actually
            // differs, so re-applying the stored state does not raise the flag.
            if (Prefs.canShowNotification() != isChecked) {
                Prefs.setCanShowNotification(isChecked);
                notificationChanged = true;
            }
            // Every time the toggle is on, permission is checked again before the rows are built.
            if (isChecked) {
                requestNotificationPermission();
            }

            refreshNotifications();
        }
    }

    /**
     * Package-visible, with package-visible item and btnTime, so that TimeSetListener can update
     * the model and the label after a time is picked.
     */
    class NotificationItemView extends LinearLayout {
        final NotificationItem item;
        final IconLabelButton btnTime;
        private final IconTextView btnSound;

        private NotificationItemView(NotificationItem item) {
            super(appContext);

            setOrientation(VERTICAL);
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(gapLarge);
            // Uses the lighter back color so each row stands out inside the section card.
            gd.setColor(ThemeColors.getBackColorLight());
            setBackground(gd);
            setElevation(gapLarge);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            params.setMargins(0, gapLarge, 0, 0);
            setLayoutParams(params);

            this.item = item;

            params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            params.setMargins(gapSmall, gapSmall, gapSmall, gapLarge);

            addView(createLabel(Strings.get(appContext, "showFromThisList")));

            WordListSpinner wordListSpinner = new WordListSpinner(appContext);
            {
                wordListSpinner.setLayoutParams(params);
                wordListSpinner.setElevation(gapSmall);
                // Builds the same list as the widget spinner: favorites (-2), all (-1), then the
                // real lists. An id with no match falls back to index 0.
                ArrayList<WordList> items = (ArrayList<WordList>) WordListManager.getInstance().getLists().clone();
                items.add(0, new WordList("-1|" + Strings.get(appContext, "all")));
                items.add(0, new WordList("-2|" + Strings.get(appContext, "title_activity_favorites")));
                wordListSpinner.setItems(items);
                // The item's days field holds the id of the selected list, and the listener below
                // writes list ids back into it.
                int selectedListId = item.getDays();
                int selectedIndex = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (selectedListId == items.get(i).getId()) {
                        selectedIndex = i;
                        break;
                    }
                }
                wordListSpinner.setSelectedIndex(selectedIndex);

                wordListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        WordList listItem = wordListSpinner.getSelectedDBListItem();
                        if (listItem != null) {
                            NotificationItemView.this.item.setDays(listItem.getId());
                            // Each change saves the whole notification settings at once and raises
                            // notificationChanged.
                            NotificationSettings.getInstance().save();
                            notificationChanged = true;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                addView(wordListSpinner);
            }


            LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            params0.gravity = Gravity.CENTER_HORIZONTAL;

            LinearLayout llHor = new LinearLayout(appContext);
            llHor.setLayoutParams(params0);
            addView(llHor);

            params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            params.setMargins(gapLarge, 2 * gapLarge, gapLarge, 2 * gapLarge);

            btnTime = new IconLabelButton(appContext);
            btnTime.setSymbol(Icon.Clock);
            btnTime.setSize(Dimens.dpToPx(appContext, 52));
            // Zero-pads both parts. For example, hour 7 and minute 5 show as "07:05".
            btnTime.setText(String.format("%02d", item.getHour()) + ":" + String.format("%02d", item.getMinute()));
            btnTime.setLayoutParams(params);
            btnTime.setOnClickListener(this::showTimePicker);

            llHor.addView(btnTime);

            btnSound = new IconTextView(appContext);
            // An enabled item shows VolumeOff with a light grey foreground. A disabled item shows
            // VolumeUp in white. toggleItemEnabled must keep this same mapping.
            btnSound.setSymbol(item.isEnabled() ? Icon.VolumeOff : Icon.VolumeUp);
            btnSound.setBackground(ThemeColors.getThemeColor());
            btnSound.setPressedBackground(ThemeColors.getThemeColorDark());
            btnSound.setForeground(item.isEnabled() ? ThemeColors.LIGHT_GREY : ThemeColors.WHITE);
            btnSound.setPressedForeground(ThemeColors.LIGHT_GREY);
            btnSound.setLayoutParams(params);
            btnSound.setSize(Dimens.dpToPx(appContext, 52));
            btnSound.setOnClickListener(this::toggleItemEnabled);
            llHor.addView(btnSound);

            final IconTextView btnDelete = new IconTextView(appContext);
            btnDelete.setSymbol(Icon.TrashBold);
            btnDelete.setBackground(ThemeColors.getThemeColor());
            btnDelete.setPressedBackground(ThemeColors.getThemeColorDark());
            btnDelete.setForeground(ThemeColors.WHITE);
            btnDelete.setPressedForeground(ThemeColors.LIGHT_GREY);
            btnDelete.setLayoutParams(params);
            btnDelete.setSize(Dimens.dpToPx(appContext, 52));
            btnDelete.setOnClickListener(v -> deleteItem(btnDelete, v));
            llHor.addView(btnDelete);
        }

        /**
         * Built on the first open, with the item's time at that moment, and reused afterwards.
         */
        private TimePickerDialog timePickerDialog;

        private void showTimePicker(View v) {
            if (timePickerDialog == null) {
                // The final true asks for a 24-hour picker. Picked values reach the item through
                // TimeSetListener.
                timePickerDialog = new TimePickerDialog(activity, new TimeSetListener(this), item.getHour(), item.getMinute(), true);
            }
            timePickerDialog.show();
        }

        private void toggleItemEnabled(View v) {
            // Flips the flag, saves, raises notificationChanged and redraws the icon with the same
            // mapping used in the constructor.
            item.setEnabled(!item.isEnabled());
            NotificationSettings.getInstance().save();
            notificationChanged = true;
            btnSound.setSymbol(item.isEnabled() ? Icon.VolumeOff : Icon.VolumeUp);
            btnSound.setForeground(item.isEnabled() ? ThemeColors.LIGHT_GREY : ThemeColors.WHITE);
        }

        private void removeFromParent() {
            // Removes the row only while it is still attached and shown, so a delayed removal on a
            // row that is already gone does nothing.
            if (getParent() != null && isShown()) ((ViewGroup) getParent()).removeView(this);
        }

        private void deleteItem(IconTextView btnDelete, View v) {
            // Disabling the button blocks a second delete of the same item. The item leaves
            // NotificationSettings right away, before the view disappears.
            btnDelete.setEnabled(false);
            NotificationSettings.getInstance().removeItem(item);
            notificationChanged = true;

            // Slides the row left by twice its measured width.
            Animations.animateTranslation(this, getTranslationX(), -2 * getMeasuredWidth(), 500, 300);

            // remove the view once the slide-out animation is done
            new Handler(Looper.getMainLooper()).postDelayed(() -> removeFromParent(), 1000);

            // The confirmation message goes to the root layout, so it stays visible after the row
            // is removed.
            AnimatedMessage.showTextWithSymbol(getRootLayout(), Strings.get(appContext, "deleted"), Icon.TrashEmpty);

            Logger.logEvent(appContext, "NOTIF_deleted");
        }
    }

    private class SpeechSection extends OptionSection {
        {
            addView(createLabel(Strings.get(appContext, "speRate")));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            params.setMargins(gapSmall, gapSmall, gapSmall, gapLarge);

            final RateBar rbSpeechRate = new RateBar(appContext, 10);
            // The stored rate is halved for the bar, and the listener doubles it back. A bar value
            // of 0.5 therefore stores a rate of 1.0, and the bar's 0..1 range covers rates 0..2.
            rbSpeechRate.setRate(Prefs.getSpeechRate() / 2);
            rbSpeechRate.setLayoutParams(params);
            rbSpeechRate.setElevation(gapSmall);
            rbSpeechRate.setOnValueChangedListener((value) -> Prefs.setSpeechRate(2 * value));

            addView(rbSpeechRate);

            addView(new Divider().create(appContext));

            params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            params.setMargins(gapSmall, gapSmall, gapSmall, gapLarge);

            final IconLabelButton btnListen = new IconLabelButton(appContext);
            btnListen.setSymbol(Icon.VolumeUp);
            btnListen.setLayoutParams(params);
            btnListen.setText(Strings.get(appContext, "listen"));
            btnListen.setElevation(gapSmall);
            btnListen.setOnClickListener(this::listenSample);
            addView(btnListen);

            addView(new Divider().create(appContext));

            final IconLabelButton btnTTSSettings = new IconLabelButton(appContext);
            btnTTSSettings.setSymbol(Icon.Download);
            btnTTSSettings.setLayoutParams(params);
            btnTTSSettings.setText(Strings.get(appContext, "installVoiceData"));
            btnTTSSettings.setElevation(gapSmall);
            btnTTSSettings.setOnClickListener(this::installVoiceData);
            addView(btnTTSSettings);

            addView(new Divider().create(appContext));

            // Both voice buttons share this handler. Each one carries its Language in its tag.
            View.OnClickListener onClick = this::chooseVoice;

            addView(createLabel(Strings.get(appContext, "selectAccents")));

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            params1.setMargins(gapSmall, gapLarge, gapSmall, gapLarge);
            // Width 0 with weight 1 on each button, inside a row with weightSum 2, splits the row
            // into two equal halves.
            params1.weight = 1;
            params1.width = 0;
            final IconLabelButton btnVoice1 = new IconLabelButton(appContext);
            // The language name is used as a string key, so the label is the localized form of
            // that name.
            btnVoice1.setText(Strings.get(appContext, getAdConfig().getPrimaryLanguage().getName()));
            btnVoice1.setTag(getAdConfig().getPrimaryLanguage());
            btnVoice1.setLayoutParams(params1);
            btnVoice1.setElevation(gapSmall);
            btnVoice1.setOnClickListener(onClick);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            params2.setMargins(gapSmall, gapLarge, gapSmall, gapLarge);
            params2.weight = 1;
            params2.width = 0;
            final IconLabelButton btnVoice2 = new IconLabelButton(appContext);
            btnVoice2.setText(Strings.get(appContext, getAdConfig().getSelectedLanguage().getName()));
            btnVoice2.setTag(getAdConfig().getSelectedLanguage());
            btnVoice2.setLayoutParams(params2);
            btnVoice2.setElevation(gapSmall);
            btnVoice2.setOnClickListener(onClick);

            LinearLayout llHor = new LinearLayout(appContext);
            llHor.setOrientation(LinearLayout.HORIZONTAL);
            llHor.setWeightSum(2);

            llHor.addView(btnVoice1);
            llHor.addView(btnVoice2);
            addView(llHor);

            addView(new Divider().create(appContext));

            {
                params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                params.setMargins(gapSmall, gapLarge, gapSmall, gapLarge);

                final IconLabelButton btnYoutube = new IconLabelButton(appContext);
                btnYoutube.setSymbol(Icon.Youtube);
                btnYoutube.setLayoutParams(params);
                btnYoutube.setText("Help Video");
                btnYoutube.setElevation(gapSmall);
                btnYoutube.setOnClickListener(this::openHelpVideo);
                addView(btnYoutube);
            }
        }

        /**
         * Picks a random training item and speaks word2 when its second language code equals the
         * selected language code, and word1 otherwise. Either way it uses the selected language
         * code. Nothing is spoken when there is no item.
         */
        private void listenSample(View v) {
            TrainingDbHelper tdb = TrainingDbHelper.getInstance(appContext);
            TrainingItem item = tdb.getRandomItem();
            if (item != null) {
                String w1 = item.getWord1();

                String text;
                if (item.getLangCode2().equals(getAdConfig().getSelectedLanguage().getCode())) {
                    text = item.getWord2();
                } else {
                    text = w1;
                }
                TtsHelper.speak(text, getAdConfig().getSelectedLanguage().getCode());
            }
        }

        /**
         * If starting the install-data intent throws, the error is shown in a dialog and logged
         * instead of being passed on.
         */
        private void installVoiceData(View v) {
            try {
                Intent intent = new Intent();
                intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                activity.startActivity(intent);
            } catch (Exception ex) {
                MessageDialog.showMessage(getRootLayout(), "Error!", "Text-to-speech engine settings cannot open.");
                Logger.logError("Settings.btnTtsSettings", ex);
            }
        }

        /**
         * Acts only when the tag is a Language. It normalizes the language code and keeps only the
         * installed locales with that language. A null or empty installed list, or no match, leads
         * to the install prompt. Otherwise the matching locales are listed for the user to choose
         * from.
         */
        private void chooseVoice(View v) {
            if (v.getTag() != null && v.getTag() instanceof Language) {
                Language lang = (Language) v.getTag();

                ArrayList<Locale> installedVoices = TtsHelper.getInstalledLocales();
                if (installedVoices != null && installedVoices.size() != 0) {
                    String lang1 = TtsHelper.normalizeLanguage(lang.getCode());

                    ArrayList<Locale> voices = new ArrayList<>();
                    for (int i = 0; i < installedVoices.size(); i++) {
                        if (lang1.equals(installedVoices.get(i).getLanguage())) {
                            voices.add(installedVoices.get(i));
                        }
                    }

                    if (voices.size() == 0) {
                        showInstallVoiceMessage(lang);
                    } else {
                        new LocaleListView(appContext).addLocaleGroup(getMainArea(), voices);
                    }
                } else {
                    showInstallVoiceMessage(lang);
                }
            }
        }


        /**
         * A failure to open the video is only logged. No message is shown.
         */
        private void openHelpVideo(View v) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=5oXOMJC-rQQ")));
            } catch (Exception ex) {
                Logger.logError("Settings.btnTTSHelp", ex);
            }
        }

        /**
         * Starts the same install-data intent as installVoiceData, but only when the user answered
         * OK.
         */
        private void onInstallConfirmed(MessageDialog.Result result) {
            if (result == MessageDialog.Result.OK) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    MessageDialog.showMessage(getRootLayout(), "Error!", "Text-to-speech engine settings cannot open.");
                    Logger.logError("Settings.showInstallVoiceMessage", ex);
                }
            }
        }

        /**
         * Shown in the main area, with Install and No buttons. The answer goes to
         * onInstallConfirmed.
         */
        private void showInstallVoiceMessage(Language language) {
            final MessageDialog msg = new MessageDialog(appContext);
            msg.setTitle(language.getName() + " language voice data is not installed!");
            msg.setMessage("Do you want to install?");
            msg.setOkText("Install");
            msg.setCancelText("No");
            msg.setListener(this::onInstallConfirmed);
            msg.show(getMainArea());
        }
    }

    /**
     * Both controls write to Prefs on every change and raise none of the page's flags.
     */
    private class PlayerSection extends OptionSection {
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            params.setMargins(gapSmall, gapSmall, gapSmall, gapLarge);

            final ToggleIconView tbRepeatPlaylist = new ToggleIconView(appContext);
            tbRepeatPlaylist.setText(Strings.get(appContext, "repeatPlaylist"));
            tbRepeatPlaylist.setLayoutParams(params);
            tbRepeatPlaylist.setChecked(Prefs.canRepeatPlaylist());
            tbRepeatPlaylist.setElevation(gapSmall);
            tbRepeatPlaylist.setOnCheckedChangedListener((buttonView, isChecked) -> Prefs.setCanRepeatPlaylist(isChecked));
            addView(tbRepeatPlaylist);

            addView(new Divider().create(appContext));

            addView(createLabel(Strings.get(appContext, "maxAudioPlayTime")));

            params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            params.setMargins(gapSmall, gapSmall, gapSmall, gapLarge);
            params.gravity = Gravity.CENTER_HORIZONTAL;

            DigitInput diMaxPlayTime = new DigitInput(appContext, 3);
            diMaxPlayTime.setLayoutParams(params);
            diMaxPlayTime.setElevation(gapSmall);
            diMaxPlayTime.setValue(Prefs.getMaxAudioPlayMinute());
            // Each value change is stored at once as the maximum number of play minutes.
            diMaxPlayTime.setOnValueChangedListener((value) -> Prefs.setMaxAudioPlayMinute(value));
            addView(diMaxPlayTime);
        }
    }
}
