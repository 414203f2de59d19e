package com.valnonor.sdk.domain;

/**
 * The game's role, reported by the host; the customer-service page copies it.
 */
public class RoleData {
    /**
     * All Strings, numbers included, for example roleLevel "30". Each is null unless set.
     */
    public String gid;
    public String serverid;
    public String servername;
    public String roleid;
    public String roleName;
    public String roleLevel;
    public String username;
    public String trname;
}
