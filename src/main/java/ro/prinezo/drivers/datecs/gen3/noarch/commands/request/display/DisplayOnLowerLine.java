/*
 * Builds the payload for command code 0x23, the code byte followed by the text's ASCII bytes,
 * which Command.getBytes then frames with address and CRC.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.display;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class DisplayOnLowerLine extends Command {
    //Sets the information to be displayed on the lower line.
    private String text;

    public DisplayOnLowerLine(String text) {
        this.text = text;
    }

    @Override
    protected byte[] buildData() {
       byte[] asciiCod= Utils.getAsciiCod(text);
        byte[] result= new byte[1+asciiCod.length];
        result[0]=(byte) 0x23;
        // An empty text yields a one-byte payload holding only the code.
        System.arraycopy(asciiCod,0,result,1,result.length-1);
        return result;
    }
}
