#!/bin/bash
# 启动桩服务器（stubs/server/StubServer.java，有聊服务器的替身）和 kamailio SIP 服务器，
# 已经在运行的不再启动；等到 7001、54321、5060 都能连上，等不到时以非 0 退出。
# 日志：/tmp/telua-stubs.log、/tmp/telua-kamailio.log；进程号记在同名的 .pid 文件里，stubs/stop.sh 用。
cd "$(dirname "$0")/.." || exit 1

tcp_up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
sip_up() { ss -Hlun 'sport = :5060' | grep -q .; }

if ! tcp_up 7001; then
	setsid nohup java -Dstubs.dir=stubs stubs/server/StubServer.java >>/tmp/telua-stubs.log 2>&1 </dev/null &
	echo $! >/tmp/telua-stubs.pid
fi
if ! sip_up; then
	setsid nohup kamailio -f /etc/kamailio/kamailio.cfg -l udp:127.0.0.1:5060 -DD -E >>/tmp/telua-kamailio.log 2>&1 </dev/null &
	echo $! >/tmp/telua-kamailio.pid
fi

for i in $(seq 60); do
	tcp_up 7001 && tcp_up 54321 && sip_up && exit 0
	sleep 1
done
echo "stubs/start.sh: servers not up, see /tmp/telua-stubs.log and /tmp/telua-kamailio.log" >&2
exit 1
