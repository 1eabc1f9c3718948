/*
 * Keeps the register wholly in memory: the receipt and Z numbers, the day's totals and the drawer
 * start at zero with each new instance and are lost when the process ends. What a real register
 * prints on paper here only goes to the journal and standard output. Only the commands in the
 * switch of answer are known; any other gets S0 bit 1 and prints nothing.
 */
package standin.incotex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import standin.TcpRegisterStandIn;

/**
 * Stand-in for the Incotex fiscal register (incotex.Generic over ecrPort=tcp=127.0.0.1=PORT),
 * framed like the Datecs printers. Request: 01 LEN SEQ CMD DATA 05 BCC(4) 03, LEN = 0x20 + 3 +
 * len(CMD DATA), BCC = 16-bit sum of LEN..05 as 4 nibbles + 0x30; a bad frame gets 15 (NAK).
 * Reply: 01 LEN SEQ CMD DATA 04 S0..S5 05 BCC 03 (LEN = 0x20 + 10 + len(CMD DATA)); status bytes
 * 80 when all is well, S1 bit 1 on a command refused in this state, S0 bit 1 on an unknown one,
 * S2 bit 3 while a receipt is open. Reports are preceded by 16 (SYN, busy). It keeps the open
 * receipt (total, paid, lines), the receipt and Z numbers, the day's totals and the cash in drawer.
 * Start: java -cp target/classes standin.incotex.IncotexRegisterStandIn PORT
 */
public class IncotexRegisterStandIn extends TcpRegisterStandIn {
    private boolean open;
    private int receiptNo, zNo;
    private long total, paid, dayTotal, drawer;

    public IncotexRegisterStandIn(int port) throws IOException {
        super(port);
    }

    public static void main(String[] args) throws IOException {
        new IncotexRegisterStandIn(Integer.parseInt(args[0])).run();
    }

    /** The 4 BCC bytes of f[from..to): the 16-bit sum as nibbles + 0x30. */
    static byte[] bcc(byte[] f, int from, int to) {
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

    protected void serve(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (frame.size() == 0 && b != 0x01) {
                continue;
            }
            frame.write(b);
            if (b != 0x03) {
                continue;
            }
            byte[] f = frame.toByteArray();
            frame.reset();
            int n = f.length - 9;
            if (n < 1 || (f[1] & 0xFF) != 0x20 + 3 + n || f[f.length - 6] != 0x05
                    || !new String(bcc(f, 1, f.length - 5)).equals(new String(f, f.length - 5, 4))) {
                print("cadru gresit, NAK");
                out.write(0x15);
            } else {
                if (f[3] == 0x45) {
                    out.write(0x16);
                }
                out.write(reply(f[2], f[3], new String(f, 4, n - 1, StandardCharsets.ISO_8859_1)));
            }
            out.flush();
        }
    }

    private synchronized byte[] reply(byte seq, byte cmd, String data) {
        byte[] status = {(byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80};
        String answer = answer(cmd, data, status);
        if (open) {
            status[2] |= 0x08;
        }
        byte[] a = answer.getBytes(StandardCharsets.ISO_8859_1);
        byte[] r = new byte[a.length + 17];
        r[0] = 0x01;
        r[1] = (byte) (0x20 + 10 + 1 + a.length);
        r[2] = seq;
        r[3] = cmd;
        System.arraycopy(a, 0, r, 4, a.length);
        r[4 + a.length] = 0x04;
        System.arraycopy(status, 0, r, 5 + a.length, 6);
        r[r.length - 6] = 0x05;
        System.arraycopy(bcc(r, 1, r.length - 5), 0, r, r.length - 5, 4);
        r[r.length - 1] = 0x03;
        return r;
    }

    private static long cents(String s) {
        return Math.round(Double.parseDouble(s) * 100);
    }

    private String refuse(byte[] status, String why) {
        status[1] |= 0x02;
        print("EROARE: " + why);
        return "";
    }

    private String answer(byte cmd, String data, byte[] status) {
        switch (cmd) {
            case 0x3C:
                if (open) {
                    print("BON " + receiptNo + " ANULAT");
                    open = false;
                }
                return "";
            case 0x30:
                if (open) {
                    return refuse(status, "bon deja deschis");
                }
                open = true;
                receiptNo++;
                total = paid = 0;
                print("BON FISCAL " + receiptNo);
                return receiptNo + "," + receiptNo;
            case 0x31:
            case 0x35:
            case 0x36:
            case 0x38:
                if (!open) {
                    return refuse(status, "comanda " + Integer.toHexString(cmd) + " fara bon deschis");
                }
                break;
            case 0x45:
            case 0x46:
                if (open) {
                    return refuse(status, "comanda " + Integer.toHexString(cmd) + " cu bon deschis");
                }
                break;
            default:
                status[0] |= 0x02;
                print("EROARE: comanda necunoscuta " + Integer.toHexString(cmd));
                return "";
        }
        if (cmd == 0x31) {
            // name TAB vat price*qty[;discount]
            int tab = data.lastIndexOf('\t'), star = data.indexOf('*', tab), semi = data.indexOf(';', star);
            long price = cents(data.substring(tab + 2, star));
            double qty = Double.parseDouble(data.substring(star + 1, semi < 0 ? data.length() : semi));
            long discount = semi < 0 ? 0 : cents(data.substring(semi + 1));
            long value = Math.round(price * qty) + discount;
            total += value;
            print(data.substring(0, tab) + " " + qty + " x " + amount(price) + (discount != 0 ? " " + amount(discount) : "")
                    + " = " + amount(value) + " " + data.charAt(tab + 1));
            return "";
        } else if (cmd == 0x35) {
            // TAB [code][amount]; without an amount the rest is paid in cash
            boolean coded = data.length() > 1 && Character.isLetter(data.charAt(1));
            String code = coded ? data.substring(1, 2) : "P";
            String sum = data.substring(coded ? 2 : 1);
            long payment = sum.length() > 0 ? cents(sum) : Math.max(total - paid, 0);
            paid += payment;
            if (code.equals("P")) {
                drawer += payment;
            }
            print("PLATA " + code + " " + amount(payment));
            return paid < total ? "D" + (total - paid) : "R" + (paid - total);
        } else if (cmd == 0x36) {
            print(data);
            return "";
        } else if (cmd == 0x38) {
            if (paid < total) {
                return refuse(status, "bon neplatit: rest " + amount(total - paid));
            }
            print("TOTAL " + amount(total) + " REST " + amount(paid - total) + " BON " + receiptNo + " INCHIS");
            drawer -= paid - total;
            dayTotal += total;
            open = false;
            return receiptNo + "," + receiptNo;
        } else if (cmd == 0x45) {
            boolean z = data.startsWith("0");
            String report = (zNo + 1) + "," + amount(dayTotal);
            print((z ? "RAPORT Z " + (zNo + 1) : "RAPORT X") + " TOTAL " + amount(dayTotal) + " BONURI " + receiptNo
                    + " NUMERAR " + amount(drawer));
            if (z) {
                zNo++;
                dayTotal = 0;
            }
            return report;
        }
        long sum = cents(data);
        if (drawer + sum < 0) {
            return refuse(status, "numerar insuficient in sertar: " + amount(drawer));
        }
        drawer += sum;
        print((sum > 0 ? "INTRODUCERE NUMERAR " : "SCOATERE NUMERAR ") + amount(Math.abs(sum)));
        return "P," + drawer + "," + Math.max(sum, 0) + "," + Math.max(-sum, 0);
    }
}
