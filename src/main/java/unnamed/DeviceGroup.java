package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of the device list: a title shown in the header, a footer text and the devices of
 * the section (DevListFragment builds "connected" and "connectable").
 */
public class DeviceGroup implements Comparable<DeviceGroup> {
    public String title;
    public String footer;
    public final List<BleDevice> devices = new ArrayList<>();

    public DeviceGroup(String title, String footer) {
        this.title = title;
        this.footer = footer;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFooter() {
        return footer;
    }

    public List<BleDevice> getDevices() {
        return devices;
    }

    public void addDevice(BleDevice dev) {
        devices.add(dev);
    }

    /**
     * Groups keep the order they were added in (DevListFragment reads section 0 as the connected
     * devices); only the devices inside each group are reordered by the adapter's sort.
     */
    @Override
    public int compareTo(DeviceGroup another) {
        return 0;
    }
}
