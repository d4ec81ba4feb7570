package com.talribex.script;

/** Object categories available in Script Generator. */
enum ScriptGeneratorObjectType {
    /**
     * Categories of Kafka objects that can be picked for a script.
     */
    CLUSTER,
    TOPIC,
    CONSUMER,
    BROKER,
    ACL,
    QUOTA,
    SHARE_GROUP,
    STREAMS_GROUP
}
