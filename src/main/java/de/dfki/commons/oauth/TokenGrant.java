package de.dfki.commons.oauth;

import com.google.gson.Gson;

import de.dfki.commons.util.Truncated;

/**
 * Component names are snake_case so that Gson in toJsonString writes exactly these keys, which
 * match the RFC 6749 token response fields. expires_in holds seconds.
 */
public record TokenGrant( 
			String token_type, 
			String access_token, 
			long expires_in, 
			String scope) 
{
	// note: token_type=Bearer contains value 'TokenGrant.TokenType.BEARER'
	
	/** constants for OAuth2.0 GrantType values as specified in RFC 6749: The OAuth 2.0 Authorization Framework */
	public interface GrantType 
	{
		// Resource Owner Password Credentials (with the owner‘s username (login) + password for the resource) 
		public final static String password="password";
	
		// 1.3.4.  Client Credentials
		// The client makes a request to the token endpoint by adding the following parameters using the "application/x-www-form-urlencoded" format
		public final static String client_credentials="client_credentials";

		// 4.1.3  Access Token Request with an authorization code
	  	public final static String authorization_code="authorization_code";
		
	}
	
	/** constants for OAuth2.0 values as specified in RFC 6749: The OAuth 2.0 Authorization Framework */
	public interface Key
	{	
		public final static String access_token="access_token";

		/**	 5.1.  Successful Response
	        The response body will be an "application/json" and include parameters like access_token, token_type, expires_in
		*/
		// OPTIONAL.  The lifetime in seconds of the access token. 
		// For example, the value "3600" denotes that the access token will expire in one hour from the time the response was generated.
		public final static String expires_in="expires_in";
		
		// OPTIONAL.  The scope of the access granted by the access tokens.  The scope value is a case-sensitive string containing a list of scope values, separated by spaces. 
		// If omitted, the authorization server owner intended to grant scope values identical to those requested by the client.
		// @see Scope
		public final static String scope="scope";
		
	}
	
	/**
	 * These values go into the token_type component of a grant.
	 */
	public interface TokenType
	{	/** bearer authentication, as specified in RFC 6750: The OAuth 2.0 Authorization Framework: Bearer Token Usage */ 
		public final static String BEARER="Bearer";
		
	    public final static String REFRESH="Refresh";

	    public final static String ID="ID";
	}
	
	public interface Scope
	{
		public final static String openid="openid";
		public final static String comem="comem";
	}
	
	public interface Claim
	{	
		// The JWT specification allows arbitrary entries in the claim set.
		// The set of claims defined by the JWT specification are registered, such as name, iss, sub and others.

		public final static String AZP="azp"; // OAuth 2.0 Client ID of the client application the access token was issued to.
		
		public final static String ISS="iss"; // issuer of the token
	}
	
	 
	/**
	 * A new Gson is created on every call. The output keys are the component names.
	 */
	public String toJsonString()
	{
		return new Gson().toJson(this);
	}
	
	public String toString()
	{
		// Overrides the record's generated toString so that access_token goes through
		// Truncated.maxElts(30) rather than being printed as is. The other components are printed
		// unchanged.
		return String.format("TokenGrant [token_type=%s, access_token=%s, expires_in=%s, scope=%s]"
				,token_type
				,Truncated.maxElts(30).of(access_token)
				,expires_in
				,scope
				);
	}
	
}
