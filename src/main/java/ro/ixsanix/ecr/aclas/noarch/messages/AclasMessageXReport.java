/*
 * A fixed request that Generic.printX puts alone in a new Bon and queues.
 */
package ro.ixsanix.ecr.aclas.noarch.messages;

public class AclasMessageXReport extends AclasMessage
{
    /**
     * Command "91", no data.
     */
    public AclasMessageXReport()
    {
        command = "91";
    }
}
