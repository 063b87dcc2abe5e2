/*
 * Holds the result of an avatar save: the avatar URL, an integer completeness flag and a long star
 * type id, each with a plain getter and setter.
 */
package ac.json;

/**
 * Response of saving the user avatar.
 */

public class SaveUserAvatarResponse {

    String avatar_url;
    int is_info_complete;
    long star_type_id;

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public int getIs_info_complete() {
        return is_info_complete;
    }

    public void setIs_info_complete(int is_info_complete) {
        this.is_info_complete = is_info_complete;
    }

    public long getStar_type_id() {
        return star_type_id;
    }

    public void setStar_type_id(long star_type_id) {
        this.star_type_id = star_type_id;
    }


}
