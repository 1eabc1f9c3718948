package standin.mercury;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.sun.jna.Library;
import com.sun.jna.Native;

import jtermios.JTermios;
import jtermios.Termios;

/**
 * Stand-in for the Mercury fiscal register (mercury.Generic) on a serial port: a pseudo-terminal
 * of this machine (its name is printed; set it as ecrPortFilters), the driver never touching the
 * modem lines. Request: 01 LEN SEQ CMD DATA 05 BCC(4) 03, LEN = 0x20 + 3 + len(CMD DATA), BCC =
 * 16-bit sum of LEN..05 as 4 nibbles + 0x30; a bad frame gets 15 (NAK). Reply: 01 LEN SEQ CMD DATA
 * 04 S0..S5 05 BCC 03, status 80 when all is well, S1 bit 1 on a command refused in this state, S0
 * bit 1 on an unknown one, S2 bit 3 while a fiscal receipt is open; reports are preceded by 16
 * (SYN). It keeps the open receipt (lines, total, paid), the receipt and Z counters and the day's
 * total, and writes what it prints to the journal and standard output.
 * Start: java -cp "target/classes:target/lib/*" standin.mercury.MercuryRegisterStandIn
 */
public class MercuryRegisterStandIn implements Runnable {

    public interface LibC extends Library {
        int posix_openpt(int flags);

        int grantpt(int fd);

        int unlockpt(int fd);

        String ptsname(int fd);
    }

    public final List<String> journal = Collections.synchronizedList(new ArrayList<String>());
    private final int master;
    private final String portName;
    private boolean open, nonFiscal;
    /**
     * All counters and totals start at zero in each run and live only in memory, unlike a real
     * fiscal register, which keeps its receipt and Z report counts in fiscal memory across
     * power-off.
     */
    private int all, fiscal, items, zNo;
    private long total, paid, dayTotal;

    public MercuryRegisterStandIn() {
        LibC c = (LibC) Native.loadLibrary("c", LibC.class);
        master = c.posix_openpt(JTermios.O_RDWR | JTermios.O_NOCTTY);
        if (master < 0 || c.grantpt(master) != 0 || c.unlockpt(master) != 0) {
            throw new IllegalStateException("no pseudo-terminal");
        }
        portName = c.ptsname(master);
        // held open (raw) so the terminal stays up while the driver closes and reopens it
        int slave = JTermios.open(portName, JTermios.O_RDWR | JTermios.O_NOCTTY);
        Termios t = new Termios();
        JTermios.tcgetattr(slave, t);
        JTermios.cfmakeraw(slave, t);
        JTermios.tcsetattr(slave, JTermios.TCSANOW, t);
    }

    public String getPortName() {
        return portName;
    }

    public static void main(String[] args) {
        MercuryRegisterStandIn s = new MercuryRegisterStandIn();
        System.out.println("MercuryRegisterStandIn on " + s.getPortName());
        s.run();
    }

    public MercuryRegisterStandIn start() {
        Thread t = new Thread(this, "MercuryRegisterStandIn");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void run() {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        while (true) {
            int n = JTermios.read(master, buf, buf.length);
            for (int i = 0; i < n; i++) {
                if (frame.size() == 0 && buf[i] != 0x01) {
                    continue;
                }
                frame.write(buf[i]);
                if (buf[i] == 0x03) {
                    byte[] answer = answer(frame.toByteArray());
                    JTermios.write(master, answer, answer.length);
                    frame.reset();
                }
            }
        }
    }

    /** The 4 BCC bytes of f[from..to): the 16-bit sum as nibbles + 0x30. */
    private static byte[] bcc(byte[] f, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += f[i] & 0xFF;
        }
        byte[] r = new byte[4];
        for (int i = 3; i >= 0; i--, sum >>= 4) {
            r[i] = (byte) (0x30 + (sum & 0xF));
        }
        return r;
    }

    private byte[] answer(byte[] f) {
        int n = f.length - 9;
        if (n < 1 || (f[1] & 0xFF) != 0x20 + 3 + n || f[f.length - 6] != 0x05
                || !new String(bcc(f, 1, f.length - 5)).equals(new String(f, f.length - 5, 4))) {
            print("cadru gresit, NAK");
            return new byte[] {0x15};
        }
        byte[] status = {(byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80};
        String data = reply(f[3], new String(f, 4, n - 1, StandardCharsets.ISO_8859_1), status);
        if (open) {
            status[2] |= 0x08;
        }
        byte[] a = data.getBytes(StandardCharsets.ISO_8859_1);
        int syn = f[3] == 0x45 ? 1 : 0;
        byte[] r = new byte[syn + a.length + 17];
        r[0] = 0x16;
        r[syn] = 0x01;
        r[syn + 1] = (byte) (0x20 + 10 + 1 + a.length);
        r[syn + 2] = f[2];
        r[syn + 3] = f[3];
        System.arraycopy(a, 0, r, syn + 4, a.length);
        r[syn + 4 + a.length] = 0x04;
        System.arraycopy(status, 0, r, syn + 5 + a.length, 6);
        r[r.length - 6] = 0x05;
        System.arraycopy(bcc(r, syn + 1, r.length - 5), 0, r, r.length - 5, 4);
        r[r.length - 1] = 0x03;
        return r;
    }

    /**
     * Printed lines only go to the journal list and standard output, whereas a real register
     * prints them on paper and records them in its own fiscal journal.
     */
    private void print(String line) {
        journal.add(line);
        System.out.println("MercuryRegisterStandIn: " + line);
    }

    private static long cents(String s) {
        return Math.round(Double.parseDouble(s) * 100);
    }

    private static String amount(long cents) {
        return String.format("%s%d.%02d", cents < 0 ? "-" : "", Math.abs(cents) / 100, Math.abs(cents) % 100);
    }

    private String refuse(byte[] status, String why) {
        status[1] |= 0x02;
        print("EROARE: " + why);
        return "";
    }

    /** Text before the TAB, the optional second line after LF. */
    private static String label(String data) {
        return data.substring(0, data.indexOf('\t')).replace('\n', ' ').trim();
    }

    private synchronized String reply(byte cmd, String data, byte[] status) {
        boolean fiscalCmd = cmd == 0x31 || cmd == 0x33 || cmd == 0x35 || cmd == 0x36 || cmd == 0x38;
        if (fiscalCmd && !open) {
            return refuse(status, "comanda " + Integer.toHexString(cmd) + " fara bon fiscal deschis");
        }
        if ((cmd == 0x2A || cmd == 0x27) && !nonFiscal) {
            return refuse(status, "comanda " + Integer.toHexString(cmd) + " fara bon nefiscal deschis");
        }
        if ((cmd == 0x30 || cmd == 0x26 || cmd == 0x45) && (open || nonFiscal)) {
            return refuse(status, "comanda " + Integer.toHexString(cmd) + " cu bon deschis");
        }
        switch (cmd) {
            case 0x3E:
                return new SimpleDateFormat("dd-MM-yy HH:mm:ss").format(new Date());
            case 0x4C:
                return (open ? 1 : 0) + "," + items + "," + amount(total) + "," + amount(paid);
            case 0x30:
                open = true;
                total = paid = items = 0;
                all++;
                fiscal++;
                print("BON FISCAL " + fiscal + " operator " + data.substring(0, data.indexOf(',')));
                return all + "," + fiscal;
            case 0x31: {
                // [name [LF name2]] TAB group price*qty[,percent]
                int tab = data.indexOf('\t'), star = data.indexOf('*', tab), comma = data.indexOf(',', star);
                long price = cents(data.substring(tab + 2, star));
                double qty = Double.parseDouble(data.substring(star + 1, comma < 0 ? data.length() : comma));
                double percent = comma < 0 ? 0 : Double.parseDouble(data.substring(comma + 1));
                long value = Math.round(price * qty * (1 + percent / 100));
                total += value;
                items++;
                print(label(data) + " " + qty + " x " + amount(price) + (comma < 0 ? "" : " " + percent + "%") + " = "
                        + amount(value) + " " + data.charAt(tab + 1));
                return "";
            }
            case 0x33: {
                double percent = Double.parseDouble(data.substring(data.indexOf(',') + 1));
                total += Math.round(total * percent / 100);
                print("SUBTOTAL " + percent + "% " + amount(total));
                return amount(total);
            }
            case 0x35: {
                // [comment] TAB [type amount]; without an amount the rest is paid in cash
                String pay = data.substring(data.indexOf('\t') + 1);
                String code = pay.length() > 0 ? pay.substring(0, 1) : "P";
                long payment = pay.length() > 1 ? cents(pay.substring(1)) : Math.max(total - paid, 0);
                paid += payment;
                print("PLATA " + code + " " + amount(payment));
                return paid < total ? "D" + amount(total - paid) : "R" + amount(paid - total);
            }
            case 0x36:
            case 0x2A:
                print(data);
                return "";
            case 0x38:
                if (paid < total) {
                    return refuse(status, "bon neplatit: rest " + amount(total - paid));
                }
                print("TOTAL " + amount(total) + " REST " + amount(paid - total) + " BON " + fiscal + " INCHIS");
                dayTotal += total;
                open = false;
                return all + "," + fiscal;
            case 0x26:
                nonFiscal = true;
                all++;
                print("BON NEFISCAL " + all);
                return "" + all;
            case 0x27:
                nonFiscal = false;
                print("BON NEFISCAL " + all + " INCHIS");
                return "" + all;
            case 0x45:
                boolean z = data.startsWith("0");
                String report = (zNo + 1) + "," + amount(dayTotal);
                print((z ? "RAPORT Z " + (zNo + 1) : "RAPORT X") + " TOTAL " + amount(dayTotal) + " BONURI " + fiscal);
                if (z) {
                    zNo++;
                    dayTotal = 0;
                }
                return report;
            default:
                status[0] |= 0x02;
                print("EROARE: comanda necunoscuta " + Integer.toHexString(cmd));
                return "";
        }
    }
}
