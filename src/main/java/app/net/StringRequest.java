/*
 * Volley request whose response body is decoded to a String and passed to a listener. Volley calls
 * parseNetworkResponse on a worker thread to decode the bytes with the charset named in the
 * response headers. It then calls deliverResponse with the result, which forwards it to the
 * listener given at construction.
 */
package app.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String>
{

    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        String parsed;
        try
        {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e)
        {
            // An unsupported charset name falls back to the platform default charset instead of
            // failing the response.
            parsed = new String(response.data);
        }
        // The cache entry built from the response headers lets Volley serve or revalidate this
        // response later.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response)
    {
        listener.onResponse(response);
    }

}
