/*
 * Keeps the register wholly in memory: the receipt and Z numbers, the day's totals and the cash
 * counts start at zero with each new instance and are lost when the process ends. What a real
 * register prints on paper here only goes to the journal and standard output. The same serial
 * number is reported by every instance.
 */
package standin.aclas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import standin.TcpRegisterStandIn;

/**
 * Stand-in for the Aclas fiscal register (aclas.Generic over ecrPort=tcp=127.0.0.1=PORT).
 * Request: C0 seq AA 55 CMD(2 ASCII) DATA cs C0 C0 C0, cs = ~(sum of all the other bytes) & FF.
 * Reply: one frame C0 seq AA 55 BODY cs C0, BODY = 'O' and the fields asked for, or a 4-character
 * error code. It keeps the clerk login, the open receipt (items, total, paid, footer lines), the
 * receipt and Z numbers and the day's totals.
 * Start: java -cp target/classes standin.aclas.AclasRegisterStandIn PORT
 */
public class AclasRegisterStandIn extends TcpRegisterStandIn {
    static final String NOT_LOGGED_IN = "0101", NO_RECEIPT = "0102", RECEIPT_OPEN = "0103", UNKNOWN = "0105",
            CHECKSUM = "0106";
    private final String serial = "AC0000123456";
    private boolean loggedIn, open;
    private int receiptNo, zNo;
    private long total, paid, lastItem, dayTotal, cashIn, cashOut;
    private String[] footer = new String[3];

    public AclasRegisterStandIn(int port) throws IOException {
        super(port);
    }

    public static void main(String[] args) throws IOException {
        new AclasRegisterStandIn(Integer.parseInt(args[0])).run();
    }

    static int checksum(byte[] f, int csIndex) {
        int sum = 0;
        for (int i = 0; i < f.length; i++) {
            if (i != csIndex) {
                sum += f[i] & 0xFF;
            }
        }
        return ~sum & 0xFF;
    }

    protected void serve(InputStream in, OutputStream out) throws IOException {
        synchronized (this) {
            loggedIn = false;
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int b, trailer = 0;
        while ((b = in.read()) != -1) {
            // bytes before a frame and C0 runs between frames are skipped
            if (frame.size() == 0 && b != 0xC0 || frame.size() == 1 && b == 0xC0) {
                continue;
            }
            frame.write(b);
            trailer = b == 0xC0 ? trailer + 1 : 0;
            if (trailer < 3 || frame.size() < 10) {
                continue;
            }
            byte[] f = frame.toByteArray();
            boolean ok = checksum(f, f.length - 4) == (f[f.length - 4] & 0xFF);
            // a checksum of C0 runs into the trailer: one more C0 follows
            if (!ok && trailer == 3) {
                continue;
            }
            String body = ok ? answer(new String(f, 4, 2, StandardCharsets.ISO_8859_1),
                    new String(f, 6, f.length - 10, StandardCharsets.ISO_8859_1)) : CHECKSUM;
            out.write(reply(f[1], body));
            out.flush();
            frame.reset();
            trailer = 0;
        }
    }

    /** The reply holds no C0 but at its ends: a checksum of C0 gets one more '0' before it. */
    static byte[] reply(byte seq, String body) {
        byte[] b = body.getBytes(StandardCharsets.ISO_8859_1);
        byte[] r = new byte[b.length + 6];
        r[0] = (byte) 0xC0;
        r[1] = seq;
        r[2] = (byte) 0xAA;
        r[3] = 0x55;
        System.arraycopy(b, 0, r, 4, b.length);
        r[r.length - 1] = (byte) 0xC0;
        r[r.length - 2] = (byte) checksum(r, r.length - 2);
        return r[r.length - 2] == (byte) 0xC0 ? reply(seq, body + "0") : r;
    }

    private static String digits(long value, int size) {
        return String.format("%0" + size + "d", value);
    }

    private static long number(String data, int from, int to) {
        return Long.parseLong(data.substring(from, to).trim());
    }

    synchronized String answer(String cmd, String data) {
        if (cmd.equals("01")) {
            return "O0" + serial;
        } else if (cmd.equals("02")) {
            return "O" + digits(0, 15) + digits(receiptNo, 6) + digits(0, 6) + digits(total, 10) + (open ? "1" : "0")
                    + digits(0, 17) + "00";
        } else if (cmd.equals("61")) {
            loggedIn = true;
            return "O";
        } else if (cmd.equals("80")) {
            return "O0" + digits(open ? Math.max(total - paid, 0) : 0, 11);
        } else if (cmd.equals("85")) {
            print("sertar deschis");
            return "O";
        } else if (cmd.equals("78")) {
            if (open) {
                print("BON " + receiptNo + " ANULAT");
                open = false;
            }
            return "O";
        } else if (cmd.equals("73")) {
            if (!loggedIn) {
                return refuse(NOT_LOGGED_IN, "vanzare fara casier");
            }
            if (!open) {
                open = true;
                receiptNo++;
                total = paid = 0;
                print("BON FISCAL " + receiptNo);
            }
            long qty = number(data, 0, 9), price = number(data, 9, 19);
            lastItem = Math.round(qty * price / 1000.0);
            total += lastItem;
            print(data.substring(20, 44).trim() + " " + qty / 1000.0 + " x " + amount(price) + " = " + amount(lastItem)
                    + " " + data.charAt(19));
            return "O";
        } else if (cmd.equals("75") || cmd.equals("76") || cmd.equals("77") || cmd.equals("81")) {
            if (!open) {
                return refuse(NO_RECEIPT, "comanda " + cmd + " fara bon deschis");
            }
            if (cmd.equals("75")) {
                print("SUBTOTAL " + amount(total));
            } else if (cmd.equals("81")) {
                long sum = number(data, 1, 12);
                paid += sum;
                print("PLATA " + data.charAt(0) + " " + amount(sum));
                if (paid >= total) {
                    for (int i = 1; i < footer.length; i++) {
                        if (footer[i] != null) {
                            print(footer[i]);
                        }
                    }
                    footer = new String[3];
                    print("TOTAL " + amount(total) + " REST " + amount(paid - total) + " BON " + receiptNo + " INCHIS");
                    dayTotal += total;
                    open = false;
                }
            } else {
                // '1' on the subtotal, '0' on the last item; the value is a percentage with 2 decimals
                long base = data.charAt(0) == '1' ? total : lastItem;
                long change = Math.round(base * number(data, 1, 5) / 10000.0) * (cmd.equals("77") ? 1 : -1);
                total += change;
                print(data.substring(5).trim() + " " + amount(change));
            }
            return "O";
        } else if (open) {
            return refuse(RECEIPT_OPEN, "comanda " + cmd + " cu bon deschis");
        } else if (cmd.equals("86")) {
            footer[data.charAt(0) - '0'] = data.substring(1).trim();
            return "O";
        } else if (cmd.equals("83") || cmd.equals("84")) {
            long sum = number(data, 0, 10);
            if (cmd.equals("83")) {
                cashIn += sum;
            } else {
                cashOut += sum;
            }
            print((cmd.equals("83") ? "INTRODUCERE NUMERAR " : "SCOATERE NUMERAR ") + amount(sum));
            return "O";
        } else if (cmd.equals("91") || cmd.equals("92")) {
            print((cmd.equals("91") ? "RAPORT X" : "RAPORT Z " + (zNo + 1)) + " TOTAL " + amount(dayTotal) + " BONURI "
                    + receiptNo + " INTRODUS " + amount(cashIn) + " SCOS " + amount(cashOut));
            if (cmd.equals("92")) {
                zNo++;
                dayTotal = cashIn = cashOut = 0;
            }
            return "O";
        }
        return refuse(UNKNOWN, "comanda necunoscuta " + cmd);
    }

    private String refuse(String code, String why) {
        print("EROARE " + code + ": " + why);
        return code;
    }
}
