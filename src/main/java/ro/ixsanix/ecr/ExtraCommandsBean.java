/*
 * Holds one extra register command read from receipt XML: the operation and, only for addCash and
 * removeCash, an amount; for report operations value stays null.
 */
package ro.ixsanix.ecr;

public class ExtraCommandsBean {
    private ExtraCommandOperation operation;
    private Double value;

    public enum ExtraCommandOperation {
        addCash, removeCash, zReport, xReport
    }

    public ExtraCommandOperation getOperation() {
        return operation;
    }

    public void setOperation(ExtraCommandOperation operation) {
        this.operation = operation;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
