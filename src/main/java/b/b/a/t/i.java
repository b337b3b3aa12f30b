package b.b.a.t;

import b.b.a.k;
import b.b.a.m;

import java.io.UnsupportedEncodingException;

public class i extends k<String>
{

    private final m.b_2<String> listener;

    public i(int method, String url, m.b_2<String> listener, m.a_2 errorListener)
    {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected m<String> D(b.b.a.i response)
    {
        String parsed;
        try
        {
            parsed = new String(response.a, e.b(response.b));
        } catch (UnsupportedEncodingException e)
        {
            // An unsupported charset name falls back to the platform default charset instead of
            // failing the response.
            parsed = new String(response.a);
        }
        return m.c(parsed, e.a(response));
    }

    @Override
    protected void e(String response)
    {
        listener.a(response);
    }

}
