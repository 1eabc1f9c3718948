/*
 * Builds a request whose whole payload is the single command byte 0x71, taking no parameters
 * before the constructor calls getBytes(0).
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.informationToHost;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class ReadingLastDocumentPrinted extends Command {

    private static byte CMD = 0X71;

    public ReadingLastDocumentPrinted() {
        getBytes(0);
    }

    @Override
    protected byte[] buildData() {
        return new byte[]{CMD};
    }
}
