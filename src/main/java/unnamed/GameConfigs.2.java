package unnamed;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxSelSoundView;
import java.util.ArrayList;
import java.util.List;

public class GameConfigs
{
        public static final String CONFIG_FILE_NAME = "lxGmCfg";
        public static final boolean DEBUG_ENABLED = false;

        public static final String GM_PIANO_CFG_NAME = "GmPianoCfg";
        public static final String gmInfoNameCfgKey  = "GmInFoNameCfg";


        public static final String  APP_NAME        = "Glowtap";
        public static final int     DEVICE_COUNT    = 2;
        public static final int     MAX_SIZE        = 50;
        public static final int     CODE_ZERO       = 0;
        public static final int     CODE_ONE        = 1;
        public static final int     CODE_TWO        = 2;
        public static final int     CODE_THREE      = 3;
        public static final int     CODE_FOUR       = 4;
        public static final int     CODE_FIVE       = 5;
        public static final int     CODE_SIX        = 6;
        public static final int     CODE_SEVEN      = 7;
        public static final int     CODE_EIGHT      = 8;
        public static final int     CODE_TEN        = 10;

        /**
         * The double-brace initializer builds an anonymous ArrayList subclass. The list stays
         * mutable even though the field is final, so any caller can add to or clear it.
         */
        public static final List<com.sys.lummic.lxView.SoundItem>SAVE_TYPE_OPTIONS = new ArrayList<com.sys.lummic.lxView.SoundItem>(){
            {
                add(new com.sys.lummic.lxView.SoundItem(0, R.string.saveType_SaveAs));
                add(new com.sys.lummic.lxView.SoundItem(1, R.string.saveType_Cover));
            }
        };

        /**
         * The uids run 0, 1, 2 alongside the float values, and findVolumeOption falls back to the
         * first entry.
         */
        public static final List<com.sys.lummic.lxView.SoundItem>volumeOptions = new ArrayList<com.sys.lummic.lxView.SoundItem>(){
            {
                add(new com.sys.lummic.lxView.SoundItem(0, 0.0f));
                add(new com.sys.lummic.lxView.SoundItem(1, 0.5f));
                add(new com.sys.lummic.lxView.SoundItem(2, 1.0f));
            }
        };

    /**
     * ringOf, devNoOf and colorOf read first, second and third, so a triple is laid out as (ring,
     * devNo, color). The fields are public and mutable.
     */
    public static class IndexTriple {
        public int first;
        public int second;
        public int third;

        public IndexTriple (int first, int second, int third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    /**
     * Each preset pairs a display name with a JSON settings string for its config class. Colors
     * are signed 32-bit ints, so -65536 is 0xFFFF0000 and -16776961 is 0xFF0000FF. Keys are
     * spelled exactly as they appear in the string, e.g. lighting0ffMode with a zero.
     */
    public static final List<BaseConfig> gamePresets = new ArrayList<BaseConfig>() {
        {
            // ==========  Piano    ==========
            add (new PianoConfig("Piano c-e-g-C", "{\"initLightOn\":0,\"deviceNum\":4,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":21,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":26,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":30,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":22,\"dev_color\":-16776961}]}"));
            add (new PianoConfig("Piano c-m-g-C with light", "{\"initLightOn\":1,\"deviceNum\":4,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":21,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":23,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":26,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":28,\"dev_color\":-16776961}]}"));
            add (new PianoConfig("Aninal Piano", "{\"initLightOn\":0,\"deviceNum\":4,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":1,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":4,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":2,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":7,\"dev_color\":-16776961}]}"));
            add (new PianoConfig("Animal Piano with lights", "{\"initLightOn\":1,\"deviceNum\":4,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":1,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":4,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":2,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":7,\"dev_color\":-16776961}]}"));
            // ==========FollowSound    ==========
            add (new FollowSoundConfig("Follow the sound", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"corect_ring\":36,\"player_ring\":1,\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":2,\"lightDelay_fixedTime\":1,\"lightDelay_randomTime_min\":1,\"lightDelay_randomTime_max\":2.5,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":1}"));
            // ==========FollowColor   ==========
            add (new FollowColorConfig("Follow the color", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"interNum\":3,\"focusNum\":1,\"hitVoc\":1,\"lightOff_ring\":31,\"focusLight_ring\":0,\"focusColors\":[-16776961],\"interColors\":[-39424,-256,-16711936],\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"gamerUid\":0}"));
            // ==========StepMode     ==========
            add (new StepModeConfig("Follow the path", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":5,\"hitVoc\":0,\"lightOff_ring\":0,\"stepNums\":4,\"stepConfigs\":[{\"devNo\":1,\"id\":1,\"ring\":0,\"color\":-39424,\"devCount\":1},{\"devNo\":2,\"id\":2,\"ring\":0,\"color\":-256,\"devCount\":1},{\"devNo\":3,\"id\":3,\"ring\":0,\"color\":-16711936,\"devCount\":1},{\"devNo\":4,\"id\":4,\"ring\":0,\"color\":-16776961,\"devCount\":1}],\"gmPlayIt\":{\"devNo\":-1,\"dev_ring\":0,\"dev_color\":-65536},\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0}"));
            add (new StepModeConfig("Follow the path competition", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"hitVoc\":0,\"lightOff_ring\":0,\"stepNums\":4,\"stepConfigs\":[{\"devNo\":1,\"id\":1,\"ring\":0,\"color\":-65536,\"devCount\":1},{\"devNo\":2,\"id\":2,\"ring\":0,\"color\":-256,\"devCount\":1},{\"devNo\":3,\"id\":3,\"ring\":0,\"color\":-16711936,\"devCount\":1},{\"devNo\":4,\"id\":4,\"ring\":0,\"color\":-16776961,\"devCount\":1}],\"gmPlayIt\":{\"devNo\":-1,\"dev_ring\":0,\"dev_color\":-65536},\"lighting0ffMode\":1,\"lighting0ffTime\":3,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0}"));
            // ==========PlayerMode   ==========
            add (new PlayerModeConfig("Catch the light", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":1,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-16776961],\"devCount\":1,\"devName\":\"游客 0\"}],\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}"));
            add (new PlayerModeConfig("catch the light PRO", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":1,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-65536,-16776961],\"devCount\":1,\"devName\":\"游客 0\"}],\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}"));
            add (new PlayerModeConfig("Catch the light normal. 2 players", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":2,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-65536],\"devCount\":1,\"devName\":\"游客 0\"},{\"id\":0,\"ring\":0,\"colors\":[-16776961],\"devCount\":1,\"devName\":\"游客 1\"}],\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}"));
            add (new PlayerModeConfig("Catch the light. Time. 2 players", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":30,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":2,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-65536],\"devCount\":1,\"devName\":\"游客 0\"},{\"id\":0,\"ring\":0,\"colors\":[-16776961],\"devCount\":1,\"devName\":\"游客 1\"}],\"lighting0ffMode\":1,\"lighting0ffTime\":3,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}"));
            add (new PlayerModeConfig("catch the light PRO. 2 players", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":2,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-65536],\"devCount\":1,\"devName\":\"游客 0\"},{\"id\":0,\"ring\":0,\"colors\":[-16776961],\"devCount\":1,\"devName\":\"游客 1\"}],\"lighting0ffMode\":0,\"lighting0ffTime\":3,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}"));
            add (new PlayerModeConfig("Catch the light. 2 players(couple)", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":30,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":2,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-65536],\"devCount\":1,\"devName\":\"游客 0\"},{\"id\":0,\"ring\":0,\"colors\":[-16776961],\"devCount\":1,\"devName\":\"游客 1\"}],\"lighting0ffMode\":0,\"lighting0ffTime\":3,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}"));
            // ==========CenterMode     ==========
            add (new CenterModeConfig("Back to base", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":30,\"centerDevNo\":1,\"hitVoc\":1,\"lightOff_ring\":31,\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":0,\"dev_color\":-65536,\"devName\":\"Glowtap 1\"},{\"devNo\":2,\"dev_ring\":0,\"dev_color\":-16776961,\"devName\":\"Glowtap 2\"},{\"devNo\":3,\"dev_ring\":0,\"dev_color\":-16776961,\"devName\":\"Glowtap 3\"},{\"devNo\":4,\"dev_ring\":0,\"dev_color\":-16776961,\"devName\":\"Glowtap 4\"}],\"PlyItInfo\":{\"id\":0,\"ring\":0,\"color\":-65536,\"devCount\":1}}"));
            // ==========MultiGame     ==========
            add (new MultiGameConfig("Quiz Game. 4 players", "{\"playerNums\":4,\"deductionValue\":0,\"answerTime\":20,\"playerConfigs\":[{\"id\":1,\"ring\":6,\"color\":-65536,\"devCount\":1},{\"id\":2,\"ring\":1,\"color\":-16711681,\"devCount\":1},{\"id\":3,\"ring\":3,\"color\":-16711936,\"devCount\":1},{\"id\":4,\"ring\":9,\"color\":-16776961,\"devCount\":1}]}"));
            // ==========Memory Game     ==========
            add (new MemoryGameConfig("Classic memory game", "{\"deviceNum\":4,\"gameInterval\":3,\"gameLevels\":2,\"initLightOn\":1,\"stayLevel\":0,\"staySeq\":0,\"autoRestart\":1,\"gameSuccessRing\":36,\"gameFailRing\":39,\"lightDelay_fixedTime\":1,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":10,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":11,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":12,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":13,\"dev_color\":-16776961}]}"));
            add (new MemoryGameConfig("PRO memory game", "{\"deviceNum\":4,\"gameInterval\":3,\"gameLevels\":2,\"initLightOn\":1,\"stayLevel\":0,\"staySeq\":0,\"autoRestart\":1,\"gameSuccessRing\":36,\"gameFailRing\":39,\"lightDelay_fixedTime\":1,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":10,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":11,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":12,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":13,\"dev_color\":-16776961}]}"));
            add (new MemoryGameConfig("Memory Game Training", "{\"deviceNum\":4,\"gameInterval\":3,\"gameLevels\":2,\"initLightOn\":0,\"stayLevel\":0,\"staySeq\":0,\"autoRestart\":1,\"gameSuccessRing\":36,\"gameFailRing\":39,\"lightDelay_fixedTime\":1,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":10,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":11,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":12,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":13,\"dev_color\":-16776961}]}"));
        }
    };

    /**
     * Starts empty and is not filled from gamePresets. filterPresetsByType reads only this list
     * and may hand it out directly.
     */
    public static final List<BaseConfig> _multiConfigs = new ArrayList<>();

    /**
     * Gives three results: -1 for a null list, 1 when some entry's id equals pId, and 0 otherwise.
     * Don't treat the result as "nonzero means found", because -1 is nonzero too.
     */
    public static int  findPresence(List<CustomNetConfig> pList, long pId){
            if (pList == null) return -1;
            for (CustomNetConfig config : pList) {
                if(pId == CustomNetConfig.getId(config)) return 1;
            }
            return 0;
    }

    /**
     * Same -1/1/0 contract as findPresence, comparing against the public id field.
     */
    public static int  findPresenceByCode(List<BaseConfig> pList, long pId){
            if (pList == null) return -1;
            for (BaseConfig config : pList) {
                if(pId == config.id) return 1;
            }
            return 0;
    }

        public static com.sys.lummic.lxView.SoundItem findSaveOptionByCode(int value){
            com.sys.lummic.lxView.SoundItem rtn= null;
            for(com.sys.lummic.lxView.SoundItem option:timeLimitOptions){
                // The first option is always taken as the fallback, and later ones replace it only
                // when uid matches, so the last matching entry wins and an unknown value gives the
                // first entry. This scans timeLimitOptions. An empty list leaves rtn null when it
                // reaches the constructor.
                if(rtn != null && option.uid != value) continue;
                rtn = option;
            }

            com.sys.lummic.lxView.SoundItem rtn0 = new com.sys.lummic.lxView.SoundItem(rtn);
            return rtn0;
        }

        public static ColorOption findLightByLevel(int level){
            // Clamped to 0..8 before matching, so -3 looks up 0 and 12 looks up 8. With no break,
            // the last option with that colorId wins, and if none matches the first entry of
            // colorOptions comes back.
            if(level < 0)       level = 0;
            else if(level > 8)  level = 8;
            ColorOption rtn   = colorOptions.get(0);
            for(ColorOption option:colorOptions){
                if(option.colorId == level) {
                    rtn = option;
                }
            }
            ColorOption rtn0 = new ColorOption(rtn);
            return rtn0;
        }

        public static ColorOption findLightByCode(int code){
            ColorOption rtn = colorOptions.get(0);
            for(ColorOption option:colorOptions){
                // No break, so the last option with an equal color int wins. There is no clamping,
                // and an unknown code gives the first entry of colorOptions.
                if(option.color == code) {
                    rtn = option;
                }
            }
            ColorOption rtn0 = new ColorOption(rtn);
            return rtn0;
        }

        public static com.sys.lummic.lxView.SoundItem findPathOption(int value){
            com.sys.lummic.lxView.SoundItem rtn= null;
            for(com.sys.lummic.lxView.SoundItem option:gameModeOptions){
                // Same pattern over gameModeOptions: the first entry is the fallback and the last
                // uid match wins.
                if(rtn != null && option.uid != value) continue;
                rtn = option;
            }
            com.sys.lummic.lxView.SoundItem rtn0 = new com.sys.lummic.lxView.SoundItem(rtn);
            return rtn0;
        }

        public static com.sys.lummic.lxView.SoundItem findVolumeOption(double value){
            com.sys.lummic.lxView.SoundItem rtn= null;
            for(com.sys.lummic.lxView.SoundItem option:volumeOptions){
                // Matches within 0.0001 instead of using ==, because a float widened to double
                // rarely equals the double literal: 0.1f becomes 0.100000001490116..., which fails
                // == 0.1 but passes here. A value near no entry gives the first entry.
                if(rtn != null && !(Math.abs(option.floatValue - value) < 0.0001f)) continue;
                rtn = option;
            }
            com.sys.lummic.lxView.SoundItem rtn0 = new com.sys.lummic.lxView.SoundItem(rtn);
            return rtn0;
        }

        /**
         * Unlike the find methods, this returns null when GLYPHS is empty, and otherwise returns
         * the list entry itself rather than a new object.
         */
        public static ColorOption firstLight(){
            ColorOption rtn = null;
            List<ColorOption> colors = GLYPHS;
            if(colors.size() > 0){
                rtn = colors.get(0);
            }
            return rtn;
        }

        /**
         * Unlike ringOf, colorOf and devNoOf, there is no try/catch or null check here, so lookup
         * errors reach the caller.
         */
        public static IndexTriple getSlot(int slotInfo) {
            return gameModeInfos.get(slotInfo);
        }

        public static List<BaseConfig> filterPresetsByType(int value){
            // Any value other than 0 or 1 returns the shared _multiConfigs list itself, so a
            // caller that modifies the result modifies that list. Values 0 and 1 get a fresh list
            // holding only configs of that game type.
            if(value != 0 && value != 1){
                return _multiConfigs;
            }
            List<BaseConfig> rtn = new ArrayList<>();
            for (BaseConfig config: _multiConfigs){
                if(value != config.getGameType()) continue;
                rtn.add(config);
            }
            return rtn;
        }

        // first color that is neither excluded nor already picked
        public static ColorOption pickAvailableLight(List<ColorOption> pichOptions, List<ColorOption> excludeColor){
            // This is the fallback when every color is excluded or already picked: the first
            // picked option if there is one, otherwise the first entry of colorOptions. Colors
            // count as the same by their int value, not by object identity.
            ColorOption rtn = colorOptions.get(0);
            if(pichOptions !=null && pichOptions.size() > 0){
                rtn = pichOptions.get(0);
            }
            for(ColorOption option:colorOptions){
                boolean bUsing = false;
                if(excludeColor != null){
                    for(ColorOption usingColor:excludeColor){
                        if(option.color == usingColor.color){
                            bUsing = true;  break;
                        }
                    }
                }
                if(bUsing) continue;

                bUsing = false;
                if(pichOptions != null){
                    for(ColorOption pickColor:pichOptions){
                        if(option.color == pickColor.color){
                            bUsing = true;  break;
                        }
                    }
                }
                if(bUsing) continue;

                rtn = option;   break;
            }
            ColorOption rtn0 = new ColorOption(rtn);
            return rtn0;
        }

        /**
         * Returns the entry held in colorOptions itself rather than a new ColorOption, unlike the
         * find methods. The color passed in is matched by int value, and only its first occurrence
         * is dropped.
         */
        public static ColorOption pickRandomOtherLight(ColorOption pichOptions) {
            ColorOption rtn = null;
            List<ColorOption> _options = new ArrayList<>(colorOptions);
            if(pichOptions != null){
                for (ColorOption option : _options) {
                    if (option.color != pichOptions.color) continue;

                    // Break right after the remove: letting the for-each continue over an
                    // ArrayList after a structural change would throw
                    // ConcurrentModificationException on the next step.
                    _options.remove(option); break;
                }
            }
            // Rounding a value in 0..10000 and taking it modulo the size gives an index from 0 to
            // size-1, e.g. 7312 % 8 = 0. If no other color remains, the size is 0 and the int
            // modulo throws ArithmeticException, so colorOptions must hold at least one color
            // other than the one given.
            int _index = Math.round((float) (Math.random() * 10000));
            _index = _index % (_options.size());
            rtn = _options.get(_index);
            return rtn;
        }

        public static com.sys.lummic.lxView.SoundItem findSaveOptionByIndex(int sid){
            // The first option whose sid equals the argument wins because of the break. If none
            // matches, the first entry of soundOptions is used.
            com.sys.lummic.lxView.SoundItem rtn   = soundOptions.get(0);
            for(com.sys.lummic.lxView.SoundItem option:soundOptions){
                if(option.sid == sid) {
                    rtn = option;   break;
                }
            }
            com.sys.lummic.lxView.SoundItem rtn0 = new com.sys.lummic.lxView.SoundItem(rtn);
            return rtn0;
        }

        public static com.sys.lummic.lxView.SoundItem findSaveOptionByValue(int value){
            // Same as findSaveOptionByIndex but compares uid, so sid and uid lookups on the same
            // number can return different entries.
            com.sys.lummic.lxView.SoundItem rtn   = soundOptions.get(0);
            for(com.sys.lummic.lxView.SoundItem option:soundOptions){
                if(option.uid == value) {
                    rtn = option;   break;
                }
            }
            com.sys.lummic.lxView.SoundItem rtn0 = new com.sys.lummic.lxView.SoundItem(rtn);
            return rtn0;
        }

    public static int ringOf(int slotInfo) {
        int rtn = 0;
        // Any exception from the lookup is swallowed and 0 returned, so 0 cannot tell a missing or
        // bad slot from a real value of 0. colorOf and devNoOf follow the same rule.
        try {
            IndexTriple slot = gameModeInfos.get(slotInfo);
            if (slot != null) {
                rtn = slot.first;
            }
        } catch (Exception ex) { }
        return rtn;
    }

    public static int colorOf(int slotInfo) {
        int rtn = 0;
        try {
            IndexTriple slot = gameModeInfos.get(slotInfo);
            if (slot != null) {
                // The color sits in third, not second. devNoOf reads second.
                rtn = slot.third;
            }
        } catch (Exception ex) { }
        return rtn;
    }

    public static int devNoOf(int slotInfo) {
        int rtn = 0;
        try {
            IndexTriple slot = gameModeInfos.get(slotInfo);
            if (slot != null) {
                rtn = slot.second;
            }
        } catch (Exception ex) { }
        return rtn;
    }
}
