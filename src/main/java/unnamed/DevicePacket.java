/*
 * Decodes a ten-byte payload from a jxl Record into sensor readings and status flags. Everything
 * is computed once in the constructor and then exposed through plain getters, and the object
 * registers with RecordData under Type.COLINFO.
 */
package unnamed;

import jxl.read.biff.Record;
import jxl.biff.Type;
import jxl.biff.RecordData;

public class DevicePacket extends RecordData {
    public     byte[] data = null ;
    public boolean charging = false ;
    public    int  mode     = 0 ;
    public boolean  alarm    = false ;
    // -----------------------------------------
    public    int  temperature = 0 ;
    public    int  humidity    = 0 ;
    public    int  pressure    = 0 ;
    public    int  battery     = 0 ;
    // ------------------------------------------------------
    public DevicePacket(Record channel2) {
        super(Type.COLINFO) ;
        this.data = channel2.getData() ;
        // Reads data[0] through data[9], so a payload shorter than ten bytes throws
        // ArrayIndexOutOfBoundsException; each reading combines two bytes with ByteUtils.toInt.
        this.temperature = ByteUtils.toInt(data[0], data[1]) ;
        this.humidity    = ByteUtils.toInt(data[2], data[3]) ;
        this.pressure    = ByteUtils.toInt(data[4], data[5]) ;
        this.battery     = ByteUtils.toInt(data[6], data[7]) ;
        // ---------------------------------------------------------------
        int stat = ByteUtils.toInt(data[8], data[9]) ;
        // ---------------------------------------------------------------
        this.charging = (stat & 0x0001) != 0 ;
        // In the status word, bit 0 is charging, bits 8 to 10 give a mode from 0 to 7, and bit 12
        // is alarm. For stat 0x1301, charging is true, mode is 3 and alarm is true.
        this.mode     = (stat & 0x0700) >> 8 ;
        this.alarm    = (stat & 0x1000) != 0 ;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public int getHumidity() {
        return humidity;
    }

    public boolean isCharging() {
        return charging;
    }

    public int getMode() {
        return mode;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getPressure() {
        return pressure;
    }

    public int getBattery() {
        return battery;
    }
}
