package com.sys.lummic.lxView;

/**
 * One choice of lxSelSoundView: a sound, a number or a text (moved out of lxSelSoundView).
 * kind selects the label: 0 shows tid as a string resource, 1 shows fvl with one decimal, 2
 * shows svl. Only the constructors and set assign kind.
 */
public class SoundItem {
    public int    kind    = 0;
    public int    uid     = 0;
    public int    sid     = 0;
    public int    tid     = 0;
    public float  fvl     = 0;
    public String svl     = null;
    public boolean selected = false;
    public static int getKind(SoundItem item) {return  item.kind;}
    public void set(SoundItem item) {
        if(item == null) return;
        this.kind    = item.kind;
        this.uid     = item.uid;
        this.sid     = item.sid;
        this.tid     = item.tid;
        this.fvl     = item.fvl;
        this.svl     = item.svl;
        this.selected= item.selected;
    }
    /**
     * Every constructor first resets all fields, so any field a constructor does not take
     * keeps its default. A null source leaves a fresh kind-0 item.
     */
    public SoundItem(SoundItem item) {this.uid = 0; this.kind = 0; this.sid = 0; this.tid = 0; this.fvl = 0; this.svl = null; this.selected = false; set(item);}
    public SoundItem(int uid, int sid, int tid) {this.uid = 0; this.kind = 0; this.sid = 0; this.tid = 0; this.fvl = 0; this.svl = null; this.selected = false; this.uid = uid; this.sid = sid; this.tid = tid;}
    public SoundItem(int uid, int tid) {this.uid = 0; this.kind = 0; this.sid = 0; this.tid = 0; this.fvl = 0; this.svl = null; this.selected = false; this.uid = uid; this.tid = tid;}
    public SoundItem(int uid, float fvl) {this.uid = 0; this.kind = 1; this.sid = 0; this.tid = 0; this.fvl = 0; this.svl = null; this.selected = false; this.uid = uid; this.fvl = fvl;}
    public SoundItem(int uid, String svl) {this.uid = 0; this.kind = 2; this.sid = 0; this.tid = 0; this.fvl = 0; this.svl = null; this.selected = false; this.uid = uid; this.svl = svl;}
    @Override
    public String toString() {return "Item{" + "uid=" + uid + ", sid=" + sid + ", tid=" + tid + ", fvl=" + fvl + ", svl='" + svl + '\'' + ", bSel=" + selected + '}';}
}
