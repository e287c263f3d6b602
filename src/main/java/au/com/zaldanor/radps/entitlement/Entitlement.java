package au.com.zaldanor.radps.entitlement;

/**
 * What the entitlement service said about one product id for this device and user: either an
 * entitlement (access granted, with the signed ticket that protected downloads send along), or a
 * non-entitlement (not granted, no ticket).
 */
public class Entitlement
{
	private final String _productId;
	private final boolean _isEntitlement;
	private final String _signature;
	private final String _signingKeyId;
	private final String _accessTicket;

	public Entitlement(String productId, boolean isEntitlement, String signature, String signingKeyId,
			String accessTicket)
	{
		_productId = productId;
		_isEntitlement = isEntitlement;
		_signature = signature;
		_signingKeyId = signingKeyId;
		_accessTicket = accessTicket;
	}

	public String getProductId()
	{
		return _productId;
	}

	/**
	 * True when access to the product is granted.
	 */
	public boolean isEntitlement()
	{
		return _isEntitlement;
	}

	/**
	 * The signature of the access ticket (sent as "x-es-signature").
	 */
	public String getSignature()
	{
		return _signature;
	}

	/**
	 * The id of the key the ticket was signed with (sent as "x-es-signing-key-id").
	 */
	public String getSigningKeyId()
	{
		return _signingKeyId;
	}

	/**
	 * The access ticket (sent Base64-encoded as "x-es-ticket").
	 */
	public String getAccessTicket()
	{
		return _accessTicket;
	}

	@Override
	public String toString()
	{
		return "Entitlement{" + _productId + ", granted=" + _isEntitlement + "}";
	}
}
