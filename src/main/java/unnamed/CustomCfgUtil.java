package unnamed;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义配置常量: 预置配置 JSON、存储名称与点阵字形表
 */
public class CustomCfgUtil {

    /**
     * 三个整数值的组合
     */
    public static class IntTriple {
        public int first;
        public int second;
        public int third;

        public IntTriple(int first, int second, int third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    /**
     * 预置配置组
     */
    public static final String PRESET_SET_1 = "{\"initLightOn\":0,\"deviceNum\":4,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":21,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":26,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":30,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":22,\"dev_color\":-16776961}]}";
    public static final String PRESET_SET_2 = "{\"initLightOn\":1,\"deviceNum\":4,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":21,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":23,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":26,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":28,\"dev_color\":-16776961}]}";
    public static final String PRESET_SET_3 = "{\"initLightOn\":0,\"deviceNum\":4,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":1,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":4,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":2,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":7,\"dev_color\":-16776961}]}";
    public static final String PRESET_SET_4 = "{\"initLightOn\":1,\"deviceNum\":4,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":1,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":4,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":2,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":7,\"dev_color\":-16776961}]}";
    /**
     * 默认游戏配置 (JSON)
     */
    public static final String GAME_CONFIG_TIMED = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"corect_ring\":36,\"player_ring\":1,\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":2,\"lightDelay_fixedTime\":1,\"lightDelay_randomTime_min\":1,\"lightDelay_randomTime_max\":2.5,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":1}";
    public static final String GAME_CONFIG_FOCUS = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"interNum\":3,\"focusNum\":1,\"hitVoc\":1,\"lightOff_ring\":31,\"focusLight_ring\":0,\"focusColors\":[-16776961],\"interColors\":[-39424,-256,-16711936],\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"gamerUid\":0}";
    /**
     * 顺序
     */
    public static final String GAME_CONFIG_STEP = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":5,\"hitVoc\":0,\"lightOff_ring\":0,\"stepNums\":4,\"stepConfigs\":[{\"devNo\":1,\"id\":1,\"ring\":0,\"color\":-39424,\"devCount\":1},{\"devNo\":2,\"id\":2,\"ring\":0,\"color\":-256,\"devCount\":1},{\"devNo\":3,\"id\":3,\"ring\":0,\"color\":-16711936,\"devCount\":1},{\"devNo\":4,\"id\":4,\"ring\":0,\"color\":-16776961,\"devCount\":1}],\"gmPlayIt\":{\"devNo\":-1,\"dev_ring\":0,\"dev_color\":-65536},\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0}";
    public static final String GAME_CONFIG_STEP_LIGHT_OFF = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"hitVoc\":0,\"lightOff_ring\":0,\"stepNums\":4,\"stepConfigs\":[{\"devNo\":1,\"id\":1,\"ring\":0,\"color\":-65536,\"devCount\":1},{\"devNo\":2,\"id\":2,\"ring\":0,\"color\":-256,\"devCount\":1},{\"devNo\":3,\"id\":3,\"ring\":0,\"color\":-16711936,\"devCount\":1},{\"devNo\":4,\"id\":4,\"ring\":0,\"color\":-16776961,\"devCount\":1}],\"gmPlayIt\":{\"devNo\":-1,\"dev_ring\":0,\"dev_color\":-65536},\"lighting0ffMode\":1,\"lighting0ffTime\":3,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0}";
    public static final String GAME_CONFIG_PLAYER_ONE = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":1,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-16776961],\"devCount\":1,\"devName\":\"游客 0\"}],\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}";
    public static final String GAME_CONFIG_PLAYER_TWO_COLORS = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":1,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-65536,-16776961],\"devCount\":1,\"devName\":\"游客 0\"}],\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}";
    public static final String GAME_CONFIG_PLAYERS_TWO = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":2,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-65536],\"devCount\":1,\"devName\":\"游客 0\"},{\"id\":0,\"ring\":0,\"colors\":[-16776961],\"devCount\":1,\"devName\":\"游客 1\"}],\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}";
    public static final String GAME_CONFIG_PLAYERS_TWO_SLOW = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":30,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":2,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-65536],\"devCount\":1,\"devName\":\"游客 0\"},{\"id\":0,\"ring\":0,\"colors\":[-16776961],\"devCount\":1,\"devName\":\"游客 1\"}],\"lighting0ffMode\":1,\"lighting0ffTime\":3,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}";
    public static final String GAME_CONFIG_PLAYERS_TWO_TIMED = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":2,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-65536],\"devCount\":1,\"devName\":\"游客 0\"},{\"id\":0,\"ring\":0,\"colors\":[-16776961],\"devCount\":1,\"devName\":\"游客 1\"}],\"lighting0ffMode\":0,\"lighting0ffTime\":3,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}";
    public static final String GAME_CONFIG_PLAYERS_TWO_SLOW_ALT = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":30,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":2,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-65536],\"devCount\":1,\"devName\":\"游客 0\"},{\"id\":0,\"ring\":0,\"colors\":[-16776961],\"devCount\":1,\"devName\":\"游客 1\"}],\"lighting0ffMode\":0,\"lighting0ffTime\":3,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}";
    public static final String GAME_CONFIG_CENTER = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":30,\"centerDevNo\":1,\"hitVoc\":1,\"lightOff_ring\":31,\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":0,\"dev_color\":-65536,\"devName\":\"Lummic 1\"},{\"devNo\":2,\"dev_ring\":0,\"dev_color\":-16776961,\"devName\":\"Lummic 2\"},{\"devNo\":3,\"dev_ring\":0,\"dev_color\":-16776961,\"devName\":\"Lummic 3\"},{\"devNo\":4,\"dev_ring\":0,\"dev_color\":-16776961,\"devName\":\"Lummic 4\"}],\"PlyItInfo\":{\"id\":0,\"ring\":0,\"color\":-65536,\"devCount\":1}}";
    public static final String PLAYER_CONFIG_ANSWER = "{\"playerNums\":4,\"deductionValue\":0,\"answerTime\":20,\"playerConfigs\":[{\"id\":1,\"ring\":6,\"color\":-65536,\"devCount\":1},{\"id\":2,\"ring\":1,\"color\":-16711681,\"devCount\":1},{\"id\":3,\"ring\":3,\"color\":-16711936,\"devCount\":1},{\"id\":4,\"ring\":9,\"color\":-16776961,\"devCount\":1}]}";
    public static final String GAME_CONFIG_LEVELS = "{\"deviceNum\":4,\"gameInterval\":3,\"gameLevels\":2,\"initLightOn\":1,\"stayLevel\":0,\"staySeq\":0,\"autoRestart\":1,\"gameSuccessRing\":36,\"gameFailRing\":39,\"lightDelay_fixedTime\":1,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":10,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":11,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":12,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":13,\"dev_color\":-16776961}]}";
    public static final String GAME_CONFIG_LEVELS_COPY = "{\"deviceNum\":4,\"gameInterval\":3,\"gameLevels\":2,\"initLightOn\":1,\"stayLevel\":0,\"staySeq\":0,\"autoRestart\":1,\"gameSuccessRing\":36,\"gameFailRing\":39,\"lightDelay_fixedTime\":1,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":10,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":11,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":12,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":13,\"dev_color\":-16776961}]}";
    public static final String GAME_CONFIG_LEVELS_OFF = "{\"deviceNum\":4,\"gameInterval\":3,\"gameLevels\":2,\"initLightOn\":0,\"stayLevel\":0,\"staySeq\":0,\"autoRestart\":1,\"gameSuccessRing\":36,\"gameFailRing\":39,\"lightDelay_fixedTime\":1,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":10,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":11,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":12,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":13,\"dev_color\":-16776961}]}";

    public static final String NETWORK_SHAR_NAME = "NetworkShar";
    public static final String CUSTOM_SHARE_PREF_NAME = "NetCustomShar";
    public static final String CONFIG_FILE_NAME = "";
    public static final String CFG_NAME_CUSTOM = "NetCustomCfg";
    public static final String NETWORK_CFG_NAME = "NetworkCfg";

    /**
     * Debug
     */
    public static final boolean DEBUG_ENABLED = false;

    /**
     * 记录当前乐器名称
     */
    public static final String GM_PIANO_CFG_NAME = "GmPianoCfg";

    /**
     * 当前乐器袖标 key
     */
    public static final String gmInfoNameCfgKey = "";

    /**
     * 存储APP的名称
     */
    public static final String APP_NAME = "Lummic";

    public static final int DEVICE_COUNT = 2;

    /**
     * 常数
     */
    public static final int MAX_SIZE = 50;
    public static final int CODE_ZERO = 0;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    public static final int CODE_FOUR = 4;
    public static final int CODE_FIVE = 5;
    public static final int CODE_SIX = 6;
    public static final int CODE_SEVEN = 7;
    public static final int CODE_EIGHT = 8;
    public static final int VALUE_9 = 9;
    public static final int CODE_TEN = 10;

    /**
     * 点阵字形表: 名称与 8 字节点阵
     */
    public static final List<ColorOption> GLYPHS =
            new ArrayList<ColorOption>(){
                {
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                            (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff,
                            (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                            0x0, 0x0, (byte) 0xff, (byte) 0xff,
                            (byte) 0xff, (byte) 0xff, 0x0, 0x0,
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("+", new byte[]{
                    }));
                    add(new ColorOption("-", new byte[]{
                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("=", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("0", new byte[]{

                    }));
                    add(new ColorOption("1", new byte[]{
                    }));
                    add(new ColorOption("2", new byte[]{
                    }));
                    add(new ColorOption("3", new byte[]{
                    }));
                    add(new ColorOption("4", new byte[]{

                    }));
                    add(new ColorOption("5", new byte[]{

                    }));
                    add(new ColorOption("6", new byte[]{
                    }));
                    add(new ColorOption("7", new byte[]{

                    }));
                    add(new ColorOption("8", new byte[]{
                    }));
                    add(new ColorOption("9", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{
                            0x60, 0x60, 0x60, 0x60,
                            0x60, 0x60, 0x7e, 0x7e
                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{
                            0x7e, 0x7e, 0x18, 0x18,
                            0x18, 0x18, 0x18, 0x18
                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                }
            };
}
