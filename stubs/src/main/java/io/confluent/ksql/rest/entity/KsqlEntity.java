// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** One entity of a /ksql answer; the "@type" property names its kind. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "@type")
@JsonSubTypes({
        // Only these kinds are registered here; ksqlDB's KsqlEntity registers more, such as
        // kafka_topics_extended and type_list.
        @JsonSubTypes.Type(value = StreamsList.class, name = "streams"),
        @JsonSubTypes.Type(value = TablesList.class, name = "tables"),
        @JsonSubTypes.Type(value = Queries.class, name = "queries"),
        @JsonSubTypes.Type(value = SourceDescriptionEntity.class, name = "sourceDescription"),
        @JsonSubTypes.Type(value = SourceDescriptionList.class, name = "source_descriptions"),
        @JsonSubTypes.Type(value = QueryDescriptionEntity.class, name = "queryDescription"),
        @JsonSubTypes.Type(value = QueryDescriptionList.class, name = "query_descriptions"),
        @JsonSubTypes.Type(value = KafkaTopicsList.class, name = "kafka_topics"),
        @JsonSubTypes.Type(value = PropertiesList.class, name = "properties"),
        @JsonSubTypes.Type(value = FunctionNameList.class, name = "function_names"),
        @JsonSubTypes.Type(value = FunctionDescriptionList.class, name = "describe_function"),
        @JsonSubTypes.Type(value = ConnectorList.class, name = "connector_list"),
        @JsonSubTypes.Type(value = ConnectorDescription.class, name = "connector_description"),
        @JsonSubTypes.Type(value = CommandStatusEntity.class, name = "currentStatus")
})
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class KsqlEntity {

    protected String statementText;
}
