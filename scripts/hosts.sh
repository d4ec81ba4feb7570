#!/usr/bin/env bash
# Starts and stops the local test hosts on 127.0.0.1, for a person and for CI:
#   Kafka broker (KRaft, broker+controller) 9092, a second one-broker cluster 9094 (for cluster
#   compare), Kafka Connect (distributed) 8083, ZooKeeper 2181, Schema Registry stand-in 8081,
#   ksqlDB stand-in 8088.
# Usage: bash scripts/hosts.sh start|stop|status
# Artifacts come from Maven Central through scripts/hosts/pom.xml. Data, logs and pids go under
# $HOSTS_DIR (default target/hosts). Each host is waited for up to $HOSTS_WAIT seconds (120);
# on failure the log tail is printed and the script exits non-zero.
set -u

ROOT="$(cd "$(dirname "$0")/.." && pwd)"
HOSTS_DIR="${HOSTS_DIR:-$ROOT/target/hosts}"
HOSTS_WAIT="${HOSTS_WAIT:-120}"
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
HEAP="${HOSTS_HEAP:--Xmx512m}"

log() { echo "[hosts] $*" >&2; }

fail() {
    log "ERROR: $1"
    if [ -n "${2:-}" ] && [ -f "$2" ]; then
        log "---- last lines of $2 ----"
        tail -n 60 "$2" >&2
    fi
    exit 1
}

# Classpath of the hosts' artifacts, resolved by Maven once and kept until the pom changes.
hosts_cp() {
    local cp="$HOSTS_DIR/hosts-cp.txt"
    if [ ! -s "$cp" ] || [ "$ROOT/scripts/hosts/pom.xml" -nt "$cp" ]; then
        log "resolving host artifacts with Maven"
        (cd "$ROOT/scripts/hosts" && mvn -q -B dependency:build-classpath -Dmdep.outputFile="$cp") \
            > "$HOSTS_DIR/mvn-hosts.log" 2>&1 || fail "Maven could not resolve scripts/hosts/pom.xml" "$HOSTS_DIR/mvn-hosts.log"
    fi
    cat "$cp"
}

# Classpath for the stand-ins: the main build's classes and dependencies. While target/classes
# lacks them (main build not compiled yet, or not compiling), stubs/src/main/java alone is compiled
# into $HOSTS_DIR/stub-classes. Empty if neither works.
main_cp() {
    local classes="$ROOT/target/classes" cp="$HOSTS_DIR/main-cp.txt"
    [ -d "$ROOT/stubs/src/main/java/stubs" ] || [ -d "$classes/stubs" ] || return 0
    if [ ! -s "$cp" ] || [ "$ROOT/pom.xml" -nt "$cp" ]; then
        (cd "$ROOT" && mvn -q -B dependency:build-classpath -Dmdep.outputFile="$cp") > "$HOSTS_DIR/mvn-main.log" 2>&1 \
            || { log "main classpath not resolved (see $HOSTS_DIR/mvn-main.log)"; return 0; }
    fi
    if [ ! -f "$classes/stubs/schemaregistry/SchemaRegistryServer.class" ] || [ ! -f "$classes/stubs/ksql/KsqlServer.class" ]; then
        classes="$HOSTS_DIR/stub-classes"
        rm -rf "$classes" && mkdir -p "$classes"
        log "compiling the stand-ins from stubs/src/main/java"
        find "$ROOT/stubs/src/main/java" -name '*.java' > "$HOSTS_DIR/stub-sources.txt"
        javac -nowarn -encoding UTF-8 -proc:none -d "$classes" -cp "$(cat "$cp")" @"$HOSTS_DIR/stub-sources.txt" \
            > "$HOSTS_DIR/stub-javac.log" 2>&1 || log "stand-ins did not compile (see $HOSTS_DIR/stub-javac.log)"
    fi
    echo "$classes:$(cat "$cp")"
}

# pid of a host we started, if it is still that process.
running_pid() {
    local f="$HOSTS_DIR/$1.pid" pid
    [ -f "$f" ] || return 1
    pid="$(cat "$f")"
    if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null && tr '\0' ' ' < "/proc/$pid/cmdline" 2>/dev/null | grep -q -- "$2"; then
        echo "$pid"
        return 0
    fi
    rm -f "$f"
    return 1
}

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

# launch NAME MAINCLASS CLASSPATH ARGS...: starts a host in the background, its output to NAME/NAME.log.
launch() {
    local name="$1" main="$2" cp="$3"
    shift 3
    mkdir -p "$HOSTS_DIR/$name"
    nohup "$JAVA" $HEAP -Djava.awt.headless=true -Dlog4j2.configurationFile="$HOSTS_DIR/log4j2.properties" \
        -cp "$cp" "$main" "$@" > "$HOSTS_DIR/$name/$name.log" 2>&1 < /dev/null &
    echo $! > "$HOSTS_DIR/$name.pid"
}

# await NAME MAINCLASS CHECK...: waits until the CHECK command succeeds, failing if the host dies or times out.
await() {
    local name="$1" main="$2" logf="$HOSTS_DIR/$1/$1.log" start=$SECONDS
    shift 2
    until "$@"; do
        running_pid "$name" "$main" > /dev/null || fail "$name stopped while starting" "$logf"
        [ $((SECONDS - start)) -ge "$HOSTS_WAIT" ] && fail "$name did not answer within ${HOSTS_WAIT}s" "$logf"
        sleep 1
    done
    log "$name is up ($((SECONDS - start))s)"
}

# kafka_ready NAME PORT
kafka_ready() { port_open "$2" && grep -q "Kafka Server started" "$HOSTS_DIR/$1/$1.log"; }
connect_ready() { curl -sf -o /dev/null --max-time 5 http://127.0.0.1:8083/connector-plugins; }
zookeeper_ready() {
    local r
    r="$(exec 2>/dev/null 3<>/dev/tcp/127.0.0.1/2181 && printf ruok >&3 && timeout 3 cat <&3)"
    [ "$r" = "imok" ]
}

# begin NAME MAINCLASS PORT: true if the host should be launched now (not already there).
begin() {
    if running_pid "$1" "$2" > /dev/null; then
        log "$1 already running"
        return 1
    fi
    if port_open "$3"; then
        log "port $3 is already in use: taking it as $1"
        return 1
    fi
    return 0
}

write_configs() {
    cat > "$HOSTS_DIR/log4j2.properties" <<EOF
status = error
appender.out.type = Console
appender.out.name = OUT
appender.out.layout.type = PatternLayout
appender.out.layout.pattern = [%d] %p %m (%c)%n
rootLogger.level = INFO
rootLogger.appenderRef.out.ref = OUT
logger.kafka.name = org.apache.kafka
logger.kafka.level = INFO
logger.zk.name = org.apache.zookeeper
logger.zk.level = INFO
EOF
    mkdir -p "$HOSTS_DIR/kafka" "$HOSTS_DIR/connect/plugins/connect-file" "$HOSTS_DIR/zookeeper/data"
    cat > "$HOSTS_DIR/kafka/server.properties" <<EOF
process.roles=broker,controller
node.id=1
controller.quorum.bootstrap.servers=127.0.0.1:9093
listeners=PLAINTEXT://127.0.0.1:9092,CONTROLLER://127.0.0.1:9093
advertised.listeners=PLAINTEXT://127.0.0.1:9092,CONTROLLER://127.0.0.1:9093
controller.listener.names=CONTROLLER
inter.broker.listener.name=PLAINTEXT
listener.security.protocol.map=CONTROLLER:PLAINTEXT,PLAINTEXT:PLAINTEXT
log.dirs=$HOSTS_DIR/kafka/data
num.partitions=1
offsets.topic.replication.factor=1
transaction.state.log.replication.factor=1
transaction.state.log.min.isr=1
share.coordinator.state.topic.replication.factor=1
share.coordinator.state.topic.min.isr=1
group.initial.rebalance.delay.ms=0
# streams groups need "streams" here; share groups come from the share.version feature set at format
group.coordinator.rebalance.protocols=classic,consumer,streams
auto.create.topics.enable=true
# an authorizer so that ACLs can be listed, created and deleted; the plaintext user may do everything
authorizer.class.name=org.apache.kafka.metadata.authorizer.StandardAuthorizer
allow.everyone.if.no.acl.found=true
super.users=User:ANONYMOUS
EOF
    mkdir -p "$HOSTS_DIR/kafka2"
    sed -e 's/:9092/:9094/g; s/:9093/:9095/g' -e "s#$HOSTS_DIR/kafka/data#$HOSTS_DIR/kafka2/data#" \
        "$HOSTS_DIR/kafka/server.properties" > "$HOSTS_DIR/kafka2/server.properties"
    cat > "$HOSTS_DIR/connect/connect.properties" <<EOF
bootstrap.servers=127.0.0.1:9092
group.id=hosts-connect
key.converter=org.apache.kafka.connect.json.JsonConverter
value.converter=org.apache.kafka.connect.json.JsonConverter
config.storage.topic=connect-configs
offset.storage.topic=connect-offsets
status.storage.topic=connect-status
config.storage.replication.factor=1
offset.storage.replication.factor=1
status.storage.replication.factor=1
offset.storage.partitions=1
status.storage.partitions=1
offset.flush.interval.ms=5000
listeners=http://127.0.0.1:8083
rest.advertised.host.name=127.0.0.1
rest.advertised.port=8083
plugin.path=$HOSTS_DIR/connect/plugins
plugin.discovery=service_load
EOF
    cat > "$HOSTS_DIR/zookeeper/zoo.cfg" <<EOF
tickTime=2000
dataDir=$HOSTS_DIR/zookeeper/data
clientPort=2181
clientPortAddress=127.0.0.1
admin.enableServer=false
4lw.commands.whitelist=ruok,srvr,stat
EOF
}

start() {
    local t0=$SECONDS hcp ccp mcp plugin
    mkdir -p "$HOSTS_DIR"
    write_configs
    hcp="$(hosts_cp)" || exit 1

    # connect-file goes on the worker's plugin path, not on its classpath.
    plugin="$(echo "$hcp" | tr ':' '\n' | grep '/connect-file-[^/]*\.jar$')"
    [ -n "$plugin" ] || fail "connect-file jar not in the hosts classpath"
    cp -f "$plugin" "$HOSTS_DIR/connect/plugins/connect-file/"
    ccp="$(echo "$hcp" | tr ':' '\n' | grep -v '/connect-file-[^/]*\.jar$' | paste -sd: -)"

    if begin zookeeper QuorumPeerMain 2181; then
        launch zookeeper org.apache.zookeeper.server.quorum.QuorumPeerMain "$hcp" "$HOSTS_DIR/zookeeper/zoo.cfg"
    fi

    local k
    for k in "kafka 9092" "kafka2 9094"; do
        set -- $k
        if begin "$1" kafka.Kafka "$2"; then
            if [ ! -f "$HOSTS_DIR/$1/data/meta.properties" ]; then
                log "formatting Kafka storage of $1"
                "$JAVA" -Xmx256m -Dlog4j2.configurationFile="$HOSTS_DIR/log4j2.properties" -cp "$hcp" kafka.tools.StorageTool \
                    format --standalone --feature share.version=1 --feature streams.version=1 -t "$("$JAVA" -cp "$hcp" kafka.tools.StorageTool random-uuid)" \
                    -c "$HOSTS_DIR/$1/server.properties" > "$HOSTS_DIR/$1/format.log" 2>&1 \
                    || fail "formatting Kafka storage of $1 failed" "$HOSTS_DIR/$1/format.log"
            fi
            launch "$1" kafka.Kafka "$hcp" "$HOSTS_DIR/$1/server.properties"
        fi
    done

    [ -f "$HOSTS_DIR/zookeeper.pid" ] && await zookeeper QuorumPeerMain zookeeper_ready
    [ -f "$HOSTS_DIR/kafka.pid" ] && await kafka kafka.Kafka kafka_ready kafka 9092
    [ -f "$HOSTS_DIR/kafka2.pid" ] && await kafka2 kafka.Kafka kafka_ready kafka2 9094

    if begin connect ConnectDistributed 8083; then
        launch connect org.apache.kafka.connect.cli.ConnectDistributed "$ccp" "$HOSTS_DIR/connect/connect.properties"
    fi
    # the stand-ins are prepared while the worker starts
    mcp="$(main_cp)"
    if [ -n "$mcp" ] && [ -f "${mcp%%:*}/stubs/schemaregistry/SchemaRegistryServer.class" ]; then
        begin schemaregistry SchemaRegistryServer 8081 && launch schemaregistry stubs.schemaregistry.SchemaRegistryServer "$mcp" 8081
    else
        log "Schema Registry stand-in not built: skipped"
    fi
    if [ -n "$mcp" ] && [ -f "${mcp%%:*}/stubs/ksql/KsqlServer.class" ]; then
        begin ksql KsqlServer 8088 && launch ksql stubs.ksql.KsqlServer "$mcp" 8088
    else
        log "ksqlDB stand-in not built: skipped"
    fi

    [ -f "$HOSTS_DIR/schemaregistry.pid" ] && await schemaregistry SchemaRegistryServer port_open 8081
    [ -f "$HOSTS_DIR/ksql.pid" ] && await ksql KsqlServer port_open 8088
    [ -f "$HOSTS_DIR/connect.pid" ] && await connect ConnectDistributed connect_ready
    log "all hosts up in $((SECONDS - t0))s (logs in $HOSTS_DIR)"
}

# stop_one NAME MAINCLASS: SIGTERM, then SIGKILL after 30 s.
stop_one() {
    local pid i
    pid="$(running_pid "$1" "$2")" || return 0
    log "stopping $1 (pid $pid)"
    kill "$pid" 2>/dev/null
    for i in $(seq 1 30); do
        kill -0 "$pid" 2>/dev/null || break
        sleep 1
    done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid" 2>/dev/null
    rm -f "$HOSTS_DIR/$1.pid"
}

stop() {
    stop_one connect ConnectDistributed
    stop_one ksql KsqlServer
    stop_one schemaregistry SchemaRegistryServer
    stop_one kafka2 kafka.Kafka
    stop_one kafka kafka.Kafka
    stop_one zookeeper QuorumPeerMain
    log "hosts stopped"
}

status() {
    local h
    for h in "zookeeper QuorumPeerMain" "kafka kafka.Kafka" "kafka2 kafka.Kafka" "connect ConnectDistributed" \
             "schemaregistry SchemaRegistryServer" "ksql KsqlServer"; do
        set -- $h
        if running_pid "$1" "$2" > /dev/null; then log "$1 running"; else log "$1 not running"; fi
    done
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    status) status ;;
    *) echo "usage: $0 start|stop|status" >&2; exit 2 ;;
esac
