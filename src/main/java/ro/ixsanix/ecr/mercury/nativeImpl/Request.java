package ro.ixsanix.ecr.mercury.nativeImpl;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

/**
 * O comanda catre casa. Cadrul (Command.getBytes) este cel al imprimantelor Datecs:
 * 01 LEN SEQ CMD DATA 05 BCC(4) 03, cu DATA din buildDataBytes().
 */
public abstract class Request extends Command {

    private CMD_ENUM cmd;

    protected Request(CMD_ENUM cmd) {
        this.cmd = cmd;
    }

    public final CMD_ENUM getCmd() {
        return this.cmd;
    }

    /**
     * @return datele comenzii, fara codul ei
     */
    protected abstract byte[] buildDataBytes();

    protected final byte[] buildData() {
        byte[] data = buildDataBytes();
        byte[] result = new byte[data.length + 1];
        result[0] = this.cmd.getCode();
        System.arraycopy(data, 0, result, 1, data.length);
        return result;
    }

    public String toString() {
        return this.cmd.toString();
    }
}
