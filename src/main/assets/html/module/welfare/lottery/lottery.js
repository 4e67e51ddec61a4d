// Shared by the lottery history and prize pages (with paper.js for add): askRecords asks for the
// records of the activity in the page's address (?activity_id=N) through
// ndWeb.app_call(key, userId, ticket, action); the app loads the answer, javascript:setRecords(records),
// into the page: records [{draw_time, prize_name}], without a prize_name for a draw that won nothing.
var activityId = (/activity_id=(\d+)/.exec(location.search) || [])[1];
function askRecords(key, path) {
    ndWeb.app_call(key + '_' + activityId, '', '', path + '?activity_id=' + activityId);
}
function setRecords(records) {
    var box = document.getElementById('records');
    box.textContent = records.length ? '' : 'No records yet.';
    records.forEach(function (r) {
        add(box, 'p', r.draw_time + '  ' + (r.prize_name || 'No prize'));
    });
}
