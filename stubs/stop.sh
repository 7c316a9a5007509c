#!/bin/bash
# 停掉 stubs/start.sh 启动的桩服务器和 kamailio（按它记下的进程号）。
for f in /tmp/telua-stubs.pid /tmp/telua-kamailio.pid; do
	[ -f "$f" ] && kill "$(cat "$f")" 2>/dev/null
	rm -f "$f"
done
exit 0
