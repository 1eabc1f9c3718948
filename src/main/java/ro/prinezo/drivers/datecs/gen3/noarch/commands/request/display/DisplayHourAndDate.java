package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.display;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

/**
 * Shows date and hour on the customer display: the data is only the command byte 0x3F.
 */
public class DisplayHourAndDate extends Command {

    @Override
    protected byte[] buildData() {
        return new byte[]{(byte) 0x3F};
    }
}
