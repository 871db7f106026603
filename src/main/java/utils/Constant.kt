/*
 * Groups fixed string constants in one companion object so callers read them as Constant.name
 * without an instance. The data_ entries and the key_ entries form two separate naming sets, and
 * the last three are plain labels.
 */
package utils

class Constant {

    companion object {

        /**
         * Each data_ constant's value repeats its name, except data_moods, whose value is spelled
         * with three o's; any lookup uses the value, not the name.
         */
        const val data_token = "data_token"
        const val data_share_link = "data_share_link"
        const val data_affiliate = "data_affiliate"
        const val data_affiliate_device_identifier = "data_affiliate_device_identifier"
        const val data_affiliate_movie_id = "data_affiliate_movie_id"
        const val data_moods= "data_mooods"
        const val data_first_app_initliaze= "data_first_app_initliaze"
        const val data_push_enabled= "data_push_enabled"
        const val data_first_time_welcome_tour="data_first_time_welcome_tour"
        const val data_show_ads="data_show_ads"

        /**
         * The key_ values drop the key_ prefix, for example key_device_os is device_os.
         */
        const val key_user_session_id= "user_session_id"
        const val key_version= "version"
        const val key_device_identifier= "device_identifier"
        const val key_affiliate_device_identifier= "affiliate_device_identifier"
        const val key_device_os = "device_os"
        const val key_os_version = "os_version"
        const val key_device_name = "device_name"
        const val key_keyword = "keyword"
        const val key_answers = "answers"
        const val key_page = "page"
        const val key_is_accepted = "is_accepted"
        const val key_movie_id = "movie_id"
        const val key_pushid = "push_id"
        const val key_mood_id = "mood_id"
        const val key_header_device_id = "device_id"
        const val key_affiliate = "affiliate"
        const val key_push_enabled = "push_enabled"
        /**
         * key_token is distinct from key_user_session_id even though both mention a session.
         */
        const val key_token="session_token"
        const val key_from_push="from_push"
        const val privacy_policy_link="http://movie-app.example/privacy-policy.html"

        /**
         * pushid and key_pushid hold the same string, so either one matches the same entry.
         */
        const val pushid = "push_id"
        const val debug = "debug"
        const val android = "android"





    }

}
