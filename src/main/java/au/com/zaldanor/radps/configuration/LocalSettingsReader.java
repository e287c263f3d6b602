package au.com.zaldanor.radps.configuration;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.R;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the settings file that ships with the app (res/raw/settings.json). Only one instance is kept
 * per object graph.
 */
@Singleton
public class LocalSettingsReader
{
  private final JsonFactory _jsonFactory;

  @Inject
  public LocalSettingsReader(JsonFactory jsonFactory)
  {
    _jsonFactory = jsonFactory;
  }

  /**
   * The settings flattened to slash paths: {"Endpoints":{"ConfigurationService":"u"}} gives
   * "Endpoints/ConfigurationService" -> "u". Scalars (strings, numbers, booleans) are kept as their
   * text, e.g. true gives "true"; an array gives a List of its scalars' texts; a JSON null is left
   * out. The map is read from the file on each call and cannot be changed.
   *
   * @throws IllegalStateException when the file is missing or not a JSON object
   */
  public Map<String, Object> getSettings()
  {
    Map<String, Object> settings = new HashMap<String, Object>();
    try (InputStream in = MainApplication.getAppContext().getResources().openRawResource(R.raw.settings);
         JsonParser parser = _jsonFactory.createParser(in))
    {
      if(parser.nextToken() != JsonToken.START_OBJECT)
        throw new IllegalStateException("The settings file is not a JSON object");
      readObject(parser, "", settings);
    }
    catch(IOException e)
    {
      throw new IllegalStateException("Failed to read the settings file", e);
    }
    return Collections.unmodifiableMap(settings);
  }

  /**
   * Reads the fields of the object whose START_OBJECT the parser is on, up to its END_OBJECT.
   */
  private static void readObject(JsonParser parser, String prefix, Map<String, Object> settings) throws IOException
  {
    while(parser.nextToken() != JsonToken.END_OBJECT)
    {
      String path = prefix + parser.getCurrentName();
      JsonToken token = parser.nextToken();
      if(token == JsonToken.START_OBJECT)
      {
        readObject(parser, path + "/", settings);
      }
      else if(token == JsonToken.START_ARRAY)
      {
        List<String> values = new ArrayList<String>();
        while((token = parser.nextToken()) != JsonToken.END_ARRAY)
        {
          if(token.isScalarValue() && token != JsonToken.VALUE_NULL)
            values.add(parser.getText());
          else
            parser.skipChildren();
        }
        settings.put(path, values);
      }
      else if(token != JsonToken.VALUE_NULL)
      {
        settings.put(path, parser.getText());
      }
    }
  }
}
