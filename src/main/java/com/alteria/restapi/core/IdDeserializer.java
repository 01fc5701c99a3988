/*
 * Implements Jackson's Deserializers lookup hooks, where each find method returns null, which
 * tells Jackson this provider supplies no deserializer for that kind of type, so lookup falls
 * through to other providers or built-in handling. Separately, deserialize reads the current JSON
 * value as a tree, asks determineConcreteType for the class to bind it to, and converts that same
 * tree with the parser's codec.
 */
package com.alteria.restapi.core;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.deser.Deserializers;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.type.ArrayType;
import com.fasterxml.jackson.databind.type.CollectionLikeType;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.MapLikeType;
import com.fasterxml.jackson.databind.type.MapType;

import java.io.IOException;

public class IdDeserializer implements Deserializers {


    public JsonTypeInfo.Id deserialize(
            com.fasterxml.jackson.core.JsonParser jp, DeserializationContext ctxt)
            throws IOException{
        // The cast requires the incoming value to be a JSON object; an array or scalar value
        // throws ClassCastException before any type is chosen.
        ObjectNode node = (ObjectNode) jp.readValueAsTree();
        // The whole value is read into a tree first so the type choice can inspect any of its
        // fields, and the same tree is then bound, because the token stream cannot be rewound.
        Class<? extends JsonTypeInfo.Id> concreteType = determineConcreteType(node);
        // Binding goes through the codec attached to the parser, so this needs a parser created by
        // an ObjectMapper or given a codec.
        return jp.getCodec().treeToValue(node, concreteType);
    }

    private Class<? extends JsonTypeInfo.Id> determineConcreteType(ObjectNode node){
        return null;
    }

    /**
     * Returning null here means this provider offers nothing for array types; the same holds for
     * every find method below, each for its own kind of type.
     */
    @Override
    public JsonDeserializer<?> findArrayDeserializer(ArrayType arg0, DeserializationConfig arg1, BeanDescription arg2, TypeDeserializer arg3, JsonDeserializer<?> arg4) throws JsonMappingException {
        return null;
    }

    @Override
    public JsonDeserializer<?> findBeanDeserializer(JavaType arg0, DeserializationConfig arg1, BeanDescription arg2) throws JsonMappingException {
        return null;
    }

    @Override
    public JsonDeserializer<?> findCollectionDeserializer(CollectionType arg0, DeserializationConfig arg1, BeanDescription arg2, TypeDeserializer arg3, JsonDeserializer<?> arg4) throws JsonMappingException {
        return null;
    }

    @Override
    public JsonDeserializer<?> findCollectionLikeDeserializer(CollectionLikeType arg0, DeserializationConfig arg1, BeanDescription arg2, TypeDeserializer arg3, JsonDeserializer<?> arg4) throws JsonMappingException {
        return null;
    }

    @Override
    public JsonDeserializer<?> findEnumDeserializer(Class<?> arg0, DeserializationConfig arg1, BeanDescription arg2) throws JsonMappingException {
        return null;
    }

    @Override
    public JsonDeserializer<?> findMapDeserializer(MapType arg0, DeserializationConfig arg1, BeanDescription arg2, KeyDeserializer arg3, TypeDeserializer arg4, JsonDeserializer<?> arg5) throws JsonMappingException {
        return null;
    }

    @Override
    public JsonDeserializer<?> findMapLikeDeserializer(MapLikeType arg0, DeserializationConfig arg1, BeanDescription arg2, KeyDeserializer arg3, TypeDeserializer arg4, JsonDeserializer<?> arg5) throws JsonMappingException {
        return null;
    }

    /**
     * JsonNode tree types are likewise left to Jackson's default handling.
     */
    @Override
    public JsonDeserializer<?> findTreeNodeDeserializer(Class<? extends JsonNode> arg0, DeserializationConfig arg1, BeanDescription arg2) throws JsonMappingException {
        return null;
    }
}
