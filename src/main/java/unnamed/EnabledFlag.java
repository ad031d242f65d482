package unnamed;

public class EnabledFlag extends BasePacket {

    public boolean enabled;

    public EnabledFlag(Channel2 channel) {
        super(channel);
        // Only a first byte equal to 1 means enabled; an empty payload throws.
        enabled = getPayload().getData()[0] == 1;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
