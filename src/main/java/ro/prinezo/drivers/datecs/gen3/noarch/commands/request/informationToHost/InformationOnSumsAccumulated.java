/*
 * Builds a request whose whole payload is the single command byte 0x67, taking no parameters
 * before the constructor calls getBytes(0).
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.informationToHost;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class InformationOnSumsAccumulated extends Command {

    private static byte CMD = 0X67;

    public InformationOnSumsAccumulated() {
        getBytes(0);
    }

    @Override
    protected byte[] buildData() {
        return new byte[]{CMD};
    }
}
