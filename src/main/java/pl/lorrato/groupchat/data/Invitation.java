/*
 * Links one invited player to the id of the group inviting them; it is valid only when both values
 * are present.
 */
package pl.lorrato.groupchat.data;

import java.util.Objects;
import java.util.UUID;

public class Invitation {
	
	private UUID INVITED_PLAYER_UUID;
	private Long INVITING_GROUP_ID;
	
	public Invitation(UUID invited_player_uuid, Long inviting_group_id) {
		this.INVITED_PLAYER_UUID = invited_player_uuid;
		this.INVITING_GROUP_ID = inviting_group_id;
	}
	
	public boolean isValid() {
		// A null player UUID or a null group id makes the invitation invalid.
		return (this.INVITED_PLAYER_UUID != null && this.INVITING_GROUP_ID != null);
	}
	
	public UUID getInvitedPlayerUUID() {
		return this.INVITED_PLAYER_UUID;
	}
	
	public Long getInvitingGroupID() {
		return this.INVITING_GROUP_ID;
	}

	// Two invitations are the same when they invite the same player to the same group.
	@Override
	public boolean equals(Object other) {
		return other instanceof Invitation && Objects.equals(this.INVITED_PLAYER_UUID, ((Invitation) other).INVITED_PLAYER_UUID)
				&& Objects.equals(this.INVITING_GROUP_ID, ((Invitation) other).INVITING_GROUP_ID);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.INVITED_PLAYER_UUID, this.INVITING_GROUP_ID);
	}
	
}
