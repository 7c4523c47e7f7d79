package ir.melnetor.mostafa;

public class RequestNetworkController {
	
	public static final String POST = "POST";
	
	/** Params go as form fields, or as the query of a GET. */
	public static final int REQUEST_PARAM = 0;
	
	/** Params go as a JSON body. */
	public static final int REQUEST_BODY = 1;
}
