/*
 * A fixed request that sets only the inherited command field, so every instance is identical.
 */
package ro.ixsanix.ecr.aclas.noarch.messages;

public class AclasMessageOpenDrawer extends AclasMessage
{
    /**
     * Command "85", no data.
     */
    public AclasMessageOpenDrawer()
    {
        command = "85";
    }
}
