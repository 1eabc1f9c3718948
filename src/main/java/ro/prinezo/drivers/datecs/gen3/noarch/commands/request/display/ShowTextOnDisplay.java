/*
 * Builds the payload for command code 0x64, the code byte followed by the text's ASCII bytes,
 * which Command.getBytes then frames.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.display;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

/**
 * Shows text on display
 */
public class ShowTextOnDisplay extends Command {
    private String text;

    public ShowTextOnDisplay(String text) {

        this.text = text;
    }

    @Override
    protected byte[] buildData() {
        byte[] asciiCod= Utils.getAsciiCod(text);
        byte[] result= new byte[1+asciiCod.length];
        result[0]=(byte) 0x64;
        // An empty text yields a one-byte payload holding only the code.
        System.arraycopy(asciiCod,0,result,1,result.length-1);
        return result;
    }
}
