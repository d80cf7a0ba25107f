package th.or.qualetro.livechat.Responses;

/**
 * The reply type of GoogleService.getGeoCoder. Nothing calls that endpoint, so it reads no fields.
 */
public class GetGeoCoderResponse {
}
