/*
 * Carries the paying role's server and role fields across an Intent as a Parcelable and copies
 * them into the order request under snake_case keys. The host builds it, PridaNix.pay parcels it
 * into a Bundle, and it is rebuilt through CREATOR on the other side.
 */
package com.pridanix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * The game role that pays, given by the host to PridaNix.pay and sent with the order.
 */
public class GameRoleInfo implements Parcelable {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;

    public GameRoleInfo(String serverId, String serverName, String roleId, String roleName, String roleLevel) {
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    /**
     * Reads the five strings in exactly the order writeToParcel wrote them. Swapping two writes
     * without the reads would silently swap the values, for example serverId and serverName.
     */
    protected GameRoleInfo(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    /**
     * Adds the role's fields to the order request.
     */
    public void putParams(HashMap<String, Object> params) {
        // Keys put here overwrite any earlier entries in params with the same name.
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("role_level", roleLevel);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverId);
        dest.writeString(serverName);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeString(roleLevel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameRoleInfo> CREATOR = new Creator<GameRoleInfo>() {
        @Override
        public GameRoleInfo createFromParcel(Parcel in) {
            return new GameRoleInfo(in);
        }

        @Override
        public GameRoleInfo[] newArray(int size) {
            return new GameRoleInfo[size];
        }
    };
}
