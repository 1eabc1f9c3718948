package ro.ixsanix.utils.gui.table;

/**
 * Latimile relative ale coloanelor unui tabel (GuiUtils.updateJTableColumnSize le imparte
 * proportional latimea tabelului).
 */
public interface ColumnSizeProvider {

    public double getColumnSize(int column);
}
