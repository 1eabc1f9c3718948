package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.display;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

/**
 * Clears the customer display: the data is only the command byte 0x21.
 */
public class ClearDisplay extends Command {

    @Override
    protected byte[] buildData() {
        return new byte[]{(byte) 0x21};
    }
}
