/*
 * Lets Gson parse ServiciaOptions by turning the matched JSON subtree back into text and handing
 * it to ServiciaOptions.fromJson. Options nested in a plan are therefore read the same way as
 * standalone options JSON.
 */
package de.dfki.sds.servicia.app;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import de.dfki.sds.servicia.api.ServiciaOptions;

import java.lang.reflect.Type;

public class ServiciaOptionsDeserializer implements JsonDeserializer<ServiciaOptions> {

    @Override
    public ServiciaOptions deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return ServiciaOptions.fromJson(json.toString());
    }

}
