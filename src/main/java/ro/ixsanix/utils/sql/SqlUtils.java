package ro.ixsanix.utils.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class SqlUtils {

    /**
     * Executa o comanda fara rezultat pe conexiunea data; intoarce numarul de randuri afectate.
     */
    public static int executeUpdate(String sql, Connection conn) throws SQLException {
        Statement st = conn.createStatement();
        try {
            return st.executeUpdate(sql);
        } finally {
            st.close();
        }
    }
}
