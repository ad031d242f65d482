/*
 * Stores the user's chosen app language in the default shared preferences and applies it to
 * contexts. getSavedLocale reads the saved language and country; on first use it records the
 * system default, so later calls keep returning that locale. isChinese and wrapContext both build
 * on getSavedLocale. saveLocale writes the two preference entries synchronously. LANGUAGE_OPTIONS,
 * built from LanguageItem, supplies name and locale pairs for a language picker.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocaleUtils {
    public static final String LOCAL_KEY = "lgLocal";
    public static String languageFa = "fa";
    public static String languageAr = "ar";
    public static String languageBg = "bg";
    public static String languageEs = "es";
    public static String languageRu = "ru";
    public static String languageTr = "tr";
    public static String languageRo = "ro";
    public static String languageNl = "nl";
    public static String languageMk = "mk";
    public static String languageEl = "el";
    public static String languageSl = "sl";
    public static String languageUk = "uk";
    public static String languageKa = "ka";
    public static String languageBs = "bs";
    public static String languagePl = "pl";
    public static String languageIn = "in";
    public static String languagePt = "pt";

    /**
     * These preference keys are shared by getSavedLocale and saveLocale, so renaming them makes
     * previously saved choices unreadable.
     */
    public static final String LANGUAGE_KEY = "Language";
    public static final String COUNTRY_KEY = "Country";

    /**
     * Filled in an instance initializer of an anonymous ArrayList subclass, so the list remains
     * mutable.
     */
    public static final List<LanguageItem> LANGUAGE_OPTIONS = new ArrayList<LanguageItem>() {{
        add(new LanguageItem("English", Locale.ENGLISH));
        add(new LanguageItem("简体中文", Locale.CHINESE));
        add(new LanguageItem("日 本 語", Locale.JAPANESE));
        add(new LanguageItem("Español", new Locale(languageEs)));
        add(new LanguageItem("Italiano", Locale.ITALIAN));
        add(new LanguageItem("Deutsch", Locale.GERMAN));
        add(new LanguageItem("Français", Locale.FRENCH));
        add(new LanguageItem("Türkçe", new Locale(languageTr)));
        add(new LanguageItem("Русский", new Locale(languageRu)));
        add(new LanguageItem("العربية", new Locale(languageAr)));
        add(new LanguageItem("Βασίλειον της Ελλάδος", new Locale(languageEl)));
        add(new LanguageItem("Polski", new Locale(languagePl)));
        add(new LanguageItem("हिन्दी", new Locale(languageIn)));
        add(new LanguageItem("Português", new Locale(languagePt)));
    }};

    /**
     * 比较两个语言是否相同
     *
     * @param locale1 locale
     * @param locale2 other locale
     * @return 判断语言是否等同
     */
    public static boolean isSameLanguage(Locale locale1, Locale locale2) {
        if (locale1 == null || locale2 == null) return false;
        if (locale1 == locale2) return true;
        String language1 = locale1.getLanguage();
        String language2 = locale2.getLanguage();
        // This is a prefix match, so the test is not symmetric, and an empty language on the
        // second locale matches anything: ("en", "") gives true, but ("", "en") gives false.
        return language1 != null && (language1.equals(language2) || language1.startsWith(language2));
    }

    public static Locale getSavedLocale(Context context, Locale defLocal) {
        if (context == null) return defLocal;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Locale locale;
        String language = sp.getString(LANGUAGE_KEY, "");
        String country = sp.getString(COUNTRY_KEY, "");
        // Nothing is saved yet, so the system locale is adopted and persisted; a later change of
        // system language then does not alter the result.
        if (TextUtils.isEmpty(language)) {
            locale = Locale.getDefault();
            //存储起来
            saveLocale(context, locale);
        } else {
            if (TextUtils.isEmpty(country)) country = "";
            locale = new Locale(language, country);
        }

        // Falls back to defLocal when the chosen locale has an empty language code.
        return TextUtils.isEmpty(locale.getLanguage()) ? defLocal : locale;
    }

    public static boolean isChinese(Context context){
        if(context == null){
            return false;
        }
        Locale currLocale = getSavedLocale(context, Locale.ENGLISH);
        String language = currLocale != null ? currLocale.getLanguage() : "";
        // Only the language code is compared, so both zh-CN and zh-TW count as Chinese.
        boolean isZh = Locale.CHINESE.getLanguage().equals(language);

        return isZh;
    }

    /**
     * 加载语言, 在Activity的 attachBaseContext 生命周期中调用
     *
     * @param context 上下文对象
     * @return newContext对象
     */
    public static Context wrapContext(Context context) {
        int sdk = Build.VERSION.SDK_INT;
        Locale locale = getSavedLocale(context, Locale.ENGLISH);
        Context newContext = null;
        // Unlike getSavedLocale, this dereferences context, so context must not be null.
        Resources resources = context.getResources();
        // Works on a copy, so setLocale does not touch the live configuration before the new
        // context is created.
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (sdk >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            // Only on API N and later is the layout direction updated; for example, Arabic
            // switches to right-to-left.
            configuration.setLayoutDirection(locale);
            newContext = context.createConfigurationContext(configuration);
        } else {
            configuration.setLocale(locale);
            newContext = context.createConfigurationContext(configuration);
        }
        // Also pushes the locale into the original context's resources, so the returned context
        // and the old one both resolve strings in the saved language.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return newContext;
    }

    public static int saveLocale(Context context, Locale locale) {
        if (context == null || locale == null) return -1;
        int isRW = 0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LANGUAGE_KEY, locale.getLanguage());
        editor.putString(COUNTRY_KEY, locale.getCountry());
        // commit writes synchronously: the method returns 1 on success, 0 on failure and -1 for
        // null input.
        isRW = editor.commit() ? 1 : 0;
        return isRW;
    }

    public static class LanguageItem {
        public String name;
        public Locale locale;
        /**
         * Defaults to false, and nothing in this class sets it.
         */
        public boolean selected = false;

        public LanguageItem(String name, Locale locale) {
            this.name = name;
            this.locale = locale;
        }

        @Override
        public String toString() {
            // For example, Spanish with no country prints {es- Español}.
            return "{" + (locale != null ? locale.getLanguage() : "null")
                    + "-" + (locale != null ? locale.getCountry() : "null")
                    + " " + name
                    + "}";
        }
    }
}
