// Shared by the bundled paper pages (exam, course practice, courseware exam, break exercise):
// draws an ExaminationPaper (name, description, exercise_list of {content, options: [text | {content}],
// answer: "A" | "AC"}) into #paper, and reads and marks the chosen answers. The lottery's history
// and prize pages use its add() too.
var L = 'ABCDEFGHIJ', paper = null;
function add(parent, tag, text) {
    var e = document.createElement(tag);
    if (text != null) e.textContent = text;
    parent.appendChild(e);
    return e;
}
function list() { return (paper && paper.exercise_list) || []; }
// review: the options are locked and each exercise shows its answer.
function drawPaper(p, review) {
    paper = typeof p === 'string' ? JSON.parse(p) : p;
    var box = document.getElementById('paper');
    box.innerHTML = '';
    add(box, 'h3', paper.name || '');
    if (paper.description) add(box, 'p', paper.description);
    list().forEach(function (q, i) {
        var d = add(box, 'div'), multi = String(q.answer || '').length > 1;
        d.className = 'q';
        d.id = 'q' + i;
        add(d, 'p', (i + 1) + '. ' + (q.content || q.title || ''));
        (q.options || []).forEach(function (o, j) {
            var l = add(d, 'label'), c = add(l, 'input');
            c.type = multi ? 'checkbox' : 'radio';
            c.name = 'q' + i;
            c.value = L[j];
            c.disabled = !!review;
            add(l, 'span', ' ' + L[j] + '. ' + (o.content || o));
            add(d, 'br');
        });
        if (review) add(d, 'p', 'Answer: ' + q.answer).className = 'right';
    });
}
function isRight(i) {
    var chosen = [].map.call(document.querySelectorAll('input[name=q' + i + ']:checked'),
        function (c) { return c.value; }).join('');
    return chosen === String(list()[i].answer || '').toUpperCase();
}
// Writes "Right" or the answer under each exercise; answers how many are wrong.
function markPaper() {
    var wrong = 0;
    list().forEach(function (q, i) {
        var ok = isRight(i);
        if (!ok) wrong++;
        add(document.getElementById('q' + i), 'p', ok ? 'Right' : 'Wrong, answer: ' + q.answer).className = ok ? 'right' : 'wrong';
    });
    return wrong;
}
